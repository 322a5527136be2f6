/*
 * Declares an app settings store, mostly as getter and setter pairs. It covers the session, phone
 * numbers and codes, profile fields, main and backup server addresses, key pair strings, the
 * TorreNor id and several change or load flags. The mobile and phone code are kept apart from the
 * register mobile and register phone code, so callers must pick the right pair.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IConfig {

	/**
	 * Written here but read back through getLastSession, a getter with a different name.
	 */
	public void setLastSessionId(String sessionId);
	public String getLastSession();

	public String getSessionId();

	public void setSessionId(String sessionId);

	public void setMobile(String number);

	public String getMobile();

	public void setPhoneCode(String phoneCode);

	public String getPhoneCode();

	public void setNickname(String nickname);

	public String getNickname();

	public void setSex(int sex);

	public int getSex();

	public void setAvatarUrl(String avatarUrl);

	public void setSignature(String signature);

	public String getSignature();

	public void setMainServer(String mainServer);

	public String getMainServer();

	public void setBackServer(String backServer);

	public String getBackServer();

	public String getAvatarUrl();

	public String getUid();

	public void setUid(String uid);

	/**
	 * Only a getter is declared, as for getScreenWidth and getScreenHeight.
	 */
	public int getCpuCapacity();

	public void setPublicKey(String publicKey);

	public String getPublicKey();

	public void setPrivateKey(String privateKey);

	public String getPrivateKey();

	public boolean getPPTGuideCoverTip();

	public void setPPTGuideCoverTip(boolean flag);

	/**
	 * Takes the login outcome as a flag; no matching getter is declared.
	 */
	public void hasLoginSuccess(boolean isSuccess);

	public String getSystemContactVersion();

	public void setSystemContactVersion(String time);

	public int getScreenWidth();

	public int getScreenHeight();

	public String getTorreNorId();

	public void setTorreNorId(String torreNorId);

	public boolean isTorreNorIdChanged();

	public void setTorreNorIdChanged(boolean isTorreNorIdChanged);

	public boolean isAvatarChanged();

	public void setAvatarChanged(boolean isAvatarChanged);

	public long getLastMessageId();

	public void setLastMessageId(long lastMessageId);

	public boolean isServerContactLoaded();

	public void setServerContactLoaded(boolean isServerContactLoaded);

	public String getRegisterMobile();

	public void setRegisterMobile(String mobile);

	public String getRegisterPhoneCode();

	public void setRegisterPhoneCode(String phoneCode);

	public boolean isNeedToRefreshLocal();

	public void setNeedToRefreshLocal(boolean isNeedToRefreshLocal);

	/**
	 * Only getters are declared for the push token and the push provider.
	 */
	public String getPushToken();

	/**
	 * Only a setter is declared for this upload flag, as for setRecommandTimestamp and
	 * saveAnalaticsUploadTime below.
	 */
	public void setTokenUploaded(boolean uploaded);

	public String getPushProvider();

	public void setRecommandTimestamp(long timestamp);

	public void saveAnalaticsUploadTime(long timestamp);

	/**
	 * Returns a String and has no setter.
	 */
	public String dbProject();
}
