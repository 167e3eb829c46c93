/*
 * Receives PersonInfoService's profile row and each changed nickname, gender label and avatar URL.
 */
package com.galtedex.service;

import org.json.JSONObject;

public interface PersonInfoView {
	void setData(JSONObject info);

	void updateNickName(String nickName);

	void updateGender(String gender);

	void refreshAvatar(String url);
}
