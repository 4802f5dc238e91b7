package com.dravovel.tbyt.view;

import static com.dravovel.tbyt.AppDriver.drawer;
import static com.dravovel.tbyt.AppDriver.rowTexts;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import android.widget.ListView;

import com.dravovel.tbyt.AppDriver;
import com.dravovel.tbyt.AppTest;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.service.FrameService;
import com.hzlh.cloudbox.deviceinfo.Speakers;
import com.hzlh.cloudbox.model.PlaybackInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** Job 10: play a subscribed channel from the drawer; the speaker resumes it at its saved item. */
public class PlaySubscribedChannelJobTest extends AppTest {
	private static final String SPEAKER = "A0B1C2D3E4F5";
	private ServiceController<FrameService> frame;

	@Before
	public void speakerOnline() {
		AppDriver.freshApp();
		useSpeaker(SPEAKER, "客厅音箱");
		frame = AppDriver.startFrameService(SPEAKER);
	}

	@After
	public void stopFrame() {
		frame.destroy();
	}

	@Test
	public void tappingADrawerChannelPlaysItOnTheSpeaker() {
		AppDriver.subscribe(server, SPEAKER, "101", "1003", "自然拼读");
		String sub = AppDriver.subscribe(server, SPEAKER, "103", "1006", "三字经");
		AppDriver.logIn(server, "13800000001", "secret1", "小明");
		MainActivity home = AppDriver.openHome().get();
		SlidingMenu menu = drawer(home);
		home.findViewById(R.id.menue_img).performClick();
		ListView channels = (ListView) menu.findViewById(R.id.dm_dingyue_lv);
		AppDriver.waitFor("channels", () -> rowTexts(channels).size() == 2);
		assertEquals(java.util.Arrays.asList("自然拼读", "三字经"), rowTexts(channels));

		AppDriver.tapRow(channels, 1);
		AppDriver.waitFor("speaker plays the channel", () -> sub.equals(Speakers.get(SPEAKER).playback().columnId));
		PlaybackInfo now = Speakers.get(SPEAKER).playback();
		assertEquals("PLAYING", now.state);
		assertEquals("1", now.songIndex);
		AppDriver.waitFor("play points asked", () -> AppDriver.requested(server, "GET /lhsrv/srv/integral/playAlbumCompute/13800000001/1006/0"));
	}
}
