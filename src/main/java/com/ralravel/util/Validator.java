/*
 * Static checks for user input: name and password length and characters, email shape and image
 * file extensions, each returning false for null or empty input.
 */
package com.ralravel.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	static String[] fileTypes = { "gif", "jpg", "jpeg", "png", "GIF", "JPG", "JPEG", "PNG" };

	public static boolean validateRealName(String realName) {
		if (realName == null || realName.equals("") || realName.length() > 20)
			return false;
		return true;
	}

	public static boolean validateUserName(String userName) {
		if (userName == null || userName.equals(""))
			return false;
		// With the ^ and $ anchors, find requires the whole name to be 3 to 16 letters, digits or
		// underscores.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{3,16}$");
		Matcher matcher = pattern.matcher(userName);
		if (matcher.find())
			return true;
		else
			return false;
	}

	public static boolean validatePassword(String pass) {
		if (pass == null || pass.equals(""))
			return false;
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{5,15}$");
		Matcher matcher = pattern.matcher(pass);
		if (matcher.find())
			return true;
		else
			return false;
	}

	public static boolean validateEmail(String email) {
		if (email == null || email.equals(""))
			return false;
		Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([_|-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		// The address is lowercased before matching and must end in a top-level label of at least
		// two letters.
		Matcher mat = pattern.matcher(email.toLowerCase(Locale.getDefault()));
		if (!mat.find())
			return false;
		else
			return true;
	}

	public static boolean validatePhoto(String pic) {
		if (pic == null || pic.equals(""))
			return false;
		// The extension is whatever follows the last dot, lowercased, and a name without a dot is
		// taken whole, so photo.PNG passes and photo does not.
		String fileExt = pic.substring(pic.lastIndexOf(".") + 1).toLowerCase();
		if (Arrays.asList(fileTypes).contains(fileExt))
			return true;
		else
			return false;
	}

	public static void main(String[] args) {
		// Prints true, since the lowercased address fits the pattern.
		System.out.println(Validator.validateEmail("user@EXAMPLE.com"));
	}

}
