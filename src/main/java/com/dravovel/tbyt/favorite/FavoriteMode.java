package com.dravovel.tbyt.favorite;

import java.io.Serializable;

/**
 * 收藏的歌曲，由收藏列表(/collect/songList/)逐项填入，经Bundle以Serializable传给FavoriteOperationDialog。
 * mobileId、virtual*、isSubscribe、subscribeId取自返回的顶层。select、playing只是本地状态。
 */
public class FavoriteMode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id; // 收藏ID
	private String index; // 收藏序号
	private String logo; // 封面
	private String mobileId; // 用户手机号
	private String playUrl; // 播放地址
	private String providerCode; // 开放平台编号
	private String providerName; // 开放平台名称
	private String songId; // 歌曲ID
	private String songName; // 歌曲名
	private String albumId; // 专辑ID
	private String albumName; // 专辑名
	private String virtualAlbumName; // 收藏专辑名
	private String subscribeId; // 订阅ID
	private String isSubscribe; // 是否已订阅
	private String virtualProviderCode; // 收藏专辑的开放平台编号
	private String virtualProviderName; // 收藏专辑的开放平台名称
	private boolean select; // 批量管理时是否选中
	private boolean playing; // 是否正在播放

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getVirtualAlbumName() {
		return virtualAlbumName;
	}

	public void setVirtualAlbumName(String virtualAlbumName) {
		this.virtualAlbumName = virtualAlbumName;
	}

	public String getSubscribeId() {
		return subscribeId;
	}

	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}

	public String getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getVirtualProviderCode() {
		return virtualProviderCode;
	}

	public void setVirtualProviderCode(String virtualProviderCode) {
		this.virtualProviderCode = virtualProviderCode;
	}

	public String getVirtualProviderName() {
		return virtualProviderName;
	}

	public void setVirtualProviderName(String virtualProviderName) {
		this.virtualProviderName = virtualProviderName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
