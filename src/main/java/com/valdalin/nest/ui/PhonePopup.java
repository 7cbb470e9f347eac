package com.valdalin.nest.ui;

/**
 * The phone-number popup; its owner answers its buttons through Event.
 */
public class PhonePopup {
	public interface Event {
		public void OnOK();

		public void OnCancel();

		public void SetClickAble(boolean isClick);
	}
}
