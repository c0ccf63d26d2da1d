package com.mimeno.api.promotesdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's user data, handed to the game center with the account token.
 */
public class ThirdUserInfo {
  public String userId;
  public String nickName;
  public String avatarUrl;

  public String toJson() {
    try {
      return new JSONObject().put("userId", userId).put("nickName", nickName)
          .put("avatarUrl", avatarUrl).toString();
    } catch (JSONException e) {
      return "";
    }
  }
}
