package com.hzlh.cloudbox.model;

import java.io.Serializable;

/**
 * Stand-in for the speaker SDK's com.hzlh.cloudbox.model.PlaybackInfo (vendor jar, served by no
 * registry): what an on-demand speaker is playing, as DeviceControlImpl.getPlaybackInfo() answers.
 * Public fields, as the app reads them. providerName and songName are URL-encoded as the app sent
 * them. playMode.name() is "repeat" or "repeat-single" (a small class, not an enum, because the
 * second name has a '-').
 */
public class PlaybackInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String state;
	public String songIndex;
	public String columnId;
	public String providerCode;
	public String providerName;
	public String songName;
	public String picUrl;
	public String currUrl;
	public PlayMode playMode;

	/**
	 * The speaker's repeat mode.
	 */
	public static final class PlayMode implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final PlayMode REPEAT = new PlayMode("repeat");
		public static final PlayMode REPEAT_SINGLE = new PlayMode("repeat-single");

		private final String name;

		private PlayMode(String name) {
			this.name = name;
		}

		/** "repeat" or "repeat-single" */
		public String name() {
			return name;
		}

		/** the mode of this name; any other name is "repeat" */
		public static PlayMode of(String name) {
			return REPEAT_SINGLE.name.equals(name) ? REPEAT_SINGLE : REPEAT;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PlayMode && name.equals(((PlayMode) o).name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	public String toString() {
		return "PlaybackInfo[" + state + ", column=" + columnId + ", index=" + songIndex + ", url=" + currUrl
				+ ", " + playMode + "]";
	}
}
