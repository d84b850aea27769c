/*
 * Fills an Android Message from a server response string. A null response means no connection and
 * sets an error text; otherwise the JSON successFlag picks YES or NO, and LesDealer copies the
 * rest in.
 */
package com.ralravel.assistant;

import android.os.Message;

import com.ralravel.app.constant.LesConst;

import org.json.JSONObject;

public class MsgWrapper {
	
	public static void wrap(String res, Message msg) {
		try {
			if(res == null) {
				msg.what = LesConst.CONN_UNAVAILABLE;
				msg.getData().putString(LesConst.ERROR_MSG, "抱歉, 暂时连接不上服务器!");
			} else {
				JSONObject jsonObj = new JSONObject(res);
				String successFlag = String.valueOf(jsonObj.get("successFlag")); 
				if("Success".equals(successFlag)) {
					msg.what = LesConst.YES;
				} else {
					msg.what = LesConst.NO;
				}
				LesDealer.parseInfoIntoMsg(jsonObj, msg);
			}
		}catch(Exception ex) {
			// Parse failures, such as a missing successFlag, are only printed, so msg keeps its
			// earlier what value.
			ex.printStackTrace();
		}
	}
}
