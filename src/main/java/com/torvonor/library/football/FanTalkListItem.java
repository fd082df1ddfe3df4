/*
 * Holds one post row for the fan talk list as plain fields, each written through a setter and read
 * back through a getter, with no checks or derived values. Only two members do more than store a
 * value. setAdminLink turns a numeric flag into the boolean that isLink returns. The copy
 * constructor carries over only the two bitmaps, the display name and the post text.
 */
package com.torvonor.library.football;

import android.graphics.Bitmap;

public class FanTalkListItem {

	/**
	 * Written only by setAdminLink. The long value 1 gives true, and every other value, such as 0,
	 * 2 or -1, gives false.
	 */
	private boolean adminlink;
	private String adminLinkUrl;
	private String waves;
	private String waved;
	private Bitmap moodAvatar;
	private Bitmap avatar;
	private boolean moodAvatarHidden;
	private long moodId;
	private String displayname;
	private String commentsAllowed;
	private String userId;
	private String postId;
	private String userLnkId;
	private String postTextString;
	private String datetimeString;
	private String numberOfCommentsString;

	public FanTalkListItem() {

	}

	/**
	 * Copies just moodAvatar, displayname, postTextString and avatar. Every other field of the new
	 * item keeps its default, so ids, counts, mood id and link data are null, false or 0. The
	 * bitmaps are shared references, so both items point at the same Bitmap objects.
	 */
	public FanTalkListItem(FanTalkListItem fctListItem) {
		moodAvatar = fctListItem.moodAvatar;
		displayname = fctListItem.displayname;
		postTextString = fctListItem.postTextString;
		avatar = fctListItem.avatar;
	}

	public boolean isLink() {
		return adminlink;
	}

	/**
	 * Only an exact 1 sets the flag. For example, setAdminLink(1) makes isLink() return true,
	 * while setAdminLink(0) or setAdminLink(2) makes it return false.
	 */
	public void setAdminLink(long adminLink) {
		if (adminLink == 1)
			adminlink = true;
		else
			adminlink = false;

	}

	public String getAdminLinkUrl() {
		return adminLinkUrl;
	}

	public void setAdminLinkUrl(String adminlinkurl) {
		adminLinkUrl = adminlinkurl;
	}
	
	public String getWaves() {
		return waves;
	}

	public void setWaves(String waves) {
		this.waves = waves;
	}

	public String getWaved() {
		return waved;
	}

	public void setWaved(String waved) {
		this.waved = waved;
	}

	public Bitmap getMoodAvatar() {
		return moodAvatar;
	}

	public void setMoodAvatar(Bitmap moodAvatar) {
		this.moodAvatar = moodAvatar;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	/**
	 * Returns the field that setMoodAvatarHidden writes, so passing true there makes this
	 * return true.
	 */
	public boolean isMoodAvatarHidden() {
		return moodAvatarHidden;
	}

	public void setMoodAvatarHidden(boolean moodAvatarHidden) {
		this.moodAvatarHidden = moodAvatarHidden;
	}

	public long getMoodId() {
		return moodId;
	}

	public void setMoodId(long moodId) {
		this.moodId = moodId;
	}

	public String getDisplayName() {
		return displayname;
	}

	public void setDisplayName(String nickname) {
		this.displayname = nickname;
	}

	public String getCommentsAllowed() {
		return commentsAllowed;
	}

	public void setCommentsAllowed(String commentsAllowed) {
		this.commentsAllowed = commentsAllowed;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getUserLnkId() {
		return userLnkId;
	}

	public void setUserLnkId(String userLnkId) {
		this.userLnkId = userLnkId;
	}

	public String getPostText() {
		return postTextString;
	}

	public void setPostText(String postTextString) {
		this.postTextString = postTextString;
	}

	public String getDateTimeText() {
		return datetimeString;
	}

	public void setDateTimeText(String datetimeString) {
		this.datetimeString = datetimeString;
	}

	public String getNumberOfComments() {
		return numberOfCommentsString;
	}

	public void setNumberOfComments(String numberOfCommentsString) {
		this.numberOfCommentsString = numberOfCommentsString;
	}

}
