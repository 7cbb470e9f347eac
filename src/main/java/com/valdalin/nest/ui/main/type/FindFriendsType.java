package com.valdalin.nest.ui.main.type;

import com.valdalin.nest.core.JCustomFunction;

/**
 * The add-friends tab's find sections, in the order they are listed. A title that starts with " -"
 * draws no header.
 */
public enum FindFriendsType {
	EquivalentLevel("nest_icon_friends_equivalent", "Recommended", "ui_addfriends_recom_equivalent"),
	HighLevel("nest_icon_friends_high", " -high", "ui_addfriends_recom_high"),
	OppositeGender("nest_icon_friends_man", " -opposite", "ui_addfriends_recom_otheropposite_content"),
	Contacts("nest_icon_friends_contacts", "Find Friends", null),
	Near("nest_icon_friends_near", " -near", "ui_addfriends_find_near"),
	NestID("nest_icon_friends_nestid", " -nestid", null),
	Facebook("nest_icon_friends_facebook", " -facebook", null),
	;

	private String _iconResource;
	private String _sectionTitle;
	private String _contentsKey;

	private FindFriendsType(String iconResource, String sectionTitle, String contentsKey) {
		_iconResource = iconResource;
		_sectionTitle = sectionTitle;
		_contentsKey = contentsKey;
	}

	public String getIconResource() {
		return _iconResource;
	}

	public String getSectionTitle() {
		return _sectionTitle;
	}

	public String getContents() {
		if (_contentsKey != null) {
			return JCustomFunction.JGetString(_contentsKey);
		}
		switch (this) {
		case Contacts:
			return "Friends in my contacts";
		case NestID:
			return "Find by Nest ID";
		default:
			return "Facebook friends";
		}
	}
}
