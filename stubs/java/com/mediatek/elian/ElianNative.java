package com.mediatek.elian;

import com.hzlh.cloudbox.deviceinfo.Speakers;

/**
 * Plain stand-in for MediaTek's Wi-Fi smart-connect library com.mediatek.elian.ElianNative (a
 * vendor jar plus libelianjni.so that no registry serves). It sends nothing: starting smart
 * connect with an SSID hands it to the speakers of the speaker-SDK stand-in (Speakers) that are
 * not yet on Wi-Fi, which join it a few seconds later and start reporting; stopping it before
 * then keeps them off. LoadLib() loads nothing and says the library is there.
 */
public class ElianNative {

	public ElianNative() {
	}

	public static boolean LoadLib() {
		return true;
	}

	/** 0 */
	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	/** 0 once started; -1 without an SSID */
	public int StartSmartConnection(String ssid, String password, String custom) {
		if (ssid == null || ssid.length() == 0) {
			return -1;
		}
		Speakers.smartConnect(ssid);
		return 0;
	}

	/** 0 */
	public int StopSmartConnection() {
		Speakers.stopSmartConnect();
		return 0;
	}
}
