package com.valdalin.nest.ui.main.type;

import com.valdalin.nest.core.JCustomFunction;

/**
 * The add-friends tab's find sections, in the order they are listed. A title that starts with " -"
 * draws no header; the others, and the contents, are string keys.
 */
public enum FindFriendsType {
	EquivalentLevel("nest_icon_friends_equivalent", "ui_addfriends_section_recom", "ui_addfriends_recom_equivalent"),
	HighLevel("nest_icon_friends_high", " -high", "ui_addfriends_recom_high"),
	OppositeGender("nest_icon_friends_man", " -opposite", "ui_addfriends_recom_otheropposite_content"),
	Contacts("nest_icon_friends_contacts", "ui_addfriends_section_find", "ui_addfriends_find_contacts"),
	Near("nest_icon_friends_near", " -near", "ui_addfriends_find_near"),
	NestID("nest_icon_friends_nestid", " -nestid", "ui_addfriends_find_nestid"),
	Facebook("nest_icon_friends_facebook", " -facebook", "ui_addfriends_find_facebook"),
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
		return _sectionTitle.startsWith(" -") ? _sectionTitle : JCustomFunction.JGetString(_sectionTitle);
	}

	public String getContents() {
		return JCustomFunction.JGetString(_contentsKey);
	}
}
