/*
 * Keeps one process-wide record of the signed-in user and the session: a login flag, id, name,
 * photo and phone, the current city and location codes, an IM token, a session id, an exit flag
 * and two display preferences. getInstance creates the record on first use. setLoggedIn,
 * setCurLoc, setDisplayPhoto and setResultPageSize write under the instance lock, while the
 * remaining setters and all getters take no lock.
 */
package com.ralravel.state;

import com.ralravel.app.constant.LesConst;

public class UserState {
	private static UserState userState = null;	
	private boolean loggedIn = false;
	private long userId = 0;
	private String userName = ""; 
	private String userPhoto = ""; 
	private int hasUserPhoto = 0; 
	private String userPhone = "";
	private String curCityId = null;
	private String curLocCode = null;
	private String curLoc = null;
	private String imToken = "";
	private String sessionId = null;
	private boolean isExit = false;
	/**
	 * Starts at LesConst.YES, and the page size starts at LesConst.COMMON_PAGE_SIZE, so both hold
	 * values before any setter runs.
	 */
	private int displayPhoto = LesConst.YES;
	private int resultPageSize = LesConst.COMMON_PAGE_SIZE;
		
	private UserState(){
	
	}
	
	public boolean isExit() {
		return isExit;
	}

	/**
	 * Stores the flag that isExit returns; the parameter is named isClosed but its value is stored
	 * unchanged.
	 */
	public void setExit(boolean isClosed) {
		this.isExit = isClosed;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still build only one instance.
	 */
	public static synchronized UserState getInstance(){
		if (null == userState) {
			userState = new UserState();
		}
		
		return userState; 
	}
		
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Overwrites all six identity fields on every call, so callers must pass every value even when
	 * only the login flag changes.
	 */
	public synchronized void setLoggedIn(boolean loggedIn, long userId, String userName,
			String userPhoto, int hasUserPhoto, String userPhone) {
		this.loggedIn = loggedIn;
		this.userId = userId;
		this.userName = userName;
		this.userPhoto = userPhoto;
		this.hasUserPhoto = hasUserPhoto;
		this.userPhone = userPhone;
	}
	
	public int getHasUserPhoto() {
		return hasUserPhoto;
	}

	public void setHasUserPhoto(int hasUserPhoto) {
		this.hasUserPhoto = hasUserPhoto;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getUserId(){
		return userId;
	}

	public String getUserName(){
		return userName;
	}
	
	public String getUserPhoto(){
		return userPhoto;
	}
	
	public void setUserPhoto(String userPhoto){
		this.userPhoto = userPhoto;
	}

	public String getCurLoc() {
		return curLoc;
	}

	public synchronized void setCurLoc(String curLoc) {
		this.curLoc = curLoc;
	}

	public String getCurCityId() {
		return curCityId;
	}

	public void setCurCityId(String curCityId) {
		this.curCityId = curCityId;
	}

	public String getCurLocCode() {
		return curLocCode;
	}

	public void setCurLocCode(String curLocCode) {
		this.curLocCode = curLocCode;
	}


	public String getImToken() {
		return imToken;
	}

	public void setImToken(String imToken) {
		this.imToken = imToken;
	}

	public int getDisplayPhoto() {
		return displayPhoto;
	}

	public synchronized void setDisplayPhoto(int displayPhoto) {
		this.displayPhoto = displayPhoto;
	}

	public int getResultPageSize() {
		return resultPageSize;
	}

	public synchronized void setResultPageSize(int resultPageSize) {
		this.resultPageSize = resultPageSize;
	}
}
