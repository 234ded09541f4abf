/*
 * Holds every application and display setting as static fields and moves them between memory, one
 * binary record and a text key=value form. The display settings form named profiles. The live
 * fields hold the selected one, and the profiles vector keeps each profile as a byte[] produced by
 * writeProfile. Switching profiles first writes the live fields back into slot configureIndex,
 * then reads the chosen slot with readProfile. loadSettings reads the record that saveSettings
 * writes, in the same field order, and falls back to resetToDefaults when the store is empty or
 * the record is refused. importSettings and exportSettings do the same through a PropertyMap, with
 * each profile nested as a hex-encoded block of its own key=value lines.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static-only holder; all state is shared by every caller through these static fields.
 */
public final class AppSettings {

	// 系统配置
	public static String version = "3.0.0";
	/**
	 * Set by resetToDefaults from the SMS centre system property; the record and the text form
	 * only copy it.
	 */
	public static boolean cmcc = false;
	public static String anyviewRoot = "";
	public static String musicPath = "";
	public static String downloadPath = "";
	public static String lastOpenDir = ""; // 上次打开的路径
	public static String accessPassword = ""; // 访问密码
	/**
	 * Slot in profiles that the live display fields belong to. saveCurrentProfile writes into this
	 * slot, so it must name an existing element whenever that method runs.
	 */
	public static int configureIndex = 0; // 当前选择的配置文件编号
	public static boolean hiddenUnknowFile = false; // 隐藏无法识别的文件
	public static boolean openLastFile = false; // 是否打开上次阅读文件
	public static boolean enableAnimate = false; // 动画效果
	public static boolean showHiddenFile = false; // 是否显示隐藏文件
	public static int delayTime = 20; // 延迟时间
	public static int imageMoveStep = 10; // 图片偏移的步长
	public static boolean listRecycle = true; // 列表循环
	/**
	 * saveSettings and exportSettings add the whole seconds elapsed since loadSettings to this
	 * value, so it counts seconds.
	 */
	public static long totalReadTimes = 0; // 总阅读时间
	public static int totalReadBooks = 0; // 总阅读书目个数
	public static long totalReadCharacter = 0; // 总阅读字数
	public static int totalUsedTimes = 0; // 总启动次数
	public static int rotateScreen = 0; // 屏幕旋转
	public static String keyMapRc = ""; // 按键映射
	public static int padding = 0; // 文本填充
	public static boolean noBr = false; // 排版不识别换行
	public static boolean smartLine = false; // 不换行时自动换行
	public static boolean showPercent = true; // 进度百分比
	public static boolean flashBackLight = false; // 闪烁背光
	public static int lightValue = 100; // 背光亮度
	public static long shutDownTime = 0; // 自动关机时间
	public static boolean enableSystemGC = false; // 手动回收系统资源
	public static String language = "zh.rc"; // 语言文件名称
	public static int showHistory = 3; // 最近阅读文件个数
	public static boolean showMemory = false; // 显示内存剩余情况
	public static String timezone = "GMT+8:00"; // 时区设置
	public static boolean serviceRepaints = true; // 服务绘图模型
	public static boolean usestarpound = false; // 使用 * 号键和 # 号键
	public static boolean backgroundPlay = false; // 后台播放模式
	public static boolean deleteBlankLine = false; // 删除空行
	public static boolean useFileBuffer = true; // 文件cache并使用
	public static String anyviewid = ""; // 注册的ID
	public static int enableNetwork = 0; // 网络开放模式
	public static String updateTime = ""; // 在线更新时间记录
	public static String updateUrl = "";
	/**
	 * Stored as a length-prefixed byte run in the record and as hex text by exportSettings.
	 */
	public static byte[] searchPage = new byte[0]; // 查询页面
	public static int bufferLength = 4096; // 文本块大小
	/**
	 * Used only by the text form: the number of profileN entries written or expected.
	 */
	public static int configCount = 1;

	// 配置文件
	public static String themeName = ""; // 皮肤名称
	/**
	 * innerFontIndex and fontName sit under the profile heading but are saved with the global
	 * record, not by writeProfile. flashBackLight and lightValue, declared above, are saved per
	 * profile instead.
	 */
	public static int innerFontIndex = 0; // 内建字库
	public static String fontName = ""; // 自定义字库
	public static int fontColor1 = 0x000000; // 字体颜色
	public static int fontColor2 = 0x000000; // 反白颜色
	public static int backgroundColor = 0xffffff; // 背景颜色
	public static boolean showUnderline = true; // 下划线
	public static boolean underlineDot = true; // 书签
	public static int underlineColor = 0xcccccc; // 下划线颜色
	public static int indicatorColor = 0x000000; // 指示元素颜色
	public static String backgroundImage = ""; // 图像前景背景
	public static int linePadding = 4; // 行间距
	public static int pixelScrollDelay = 1; // 像素滚动时间
	public static int lineScrollDelay = 20; // 行滚动时间
	public static int pageScrollDelay = 300; // 逐页翻滚时间
	public static int waveScrollDelay = 15; // 波动滚动时间
	public static int lastScrollMethod = 1; // 上一次滚动模式
	public static boolean menuOnTop = true; // 选项菜单位置
	public static boolean colorShade = false; // 灰阶化抖动显示
	public static int slipDistance = 150; // 上一页滑动距离
	public static boolean reserveLineWhenTurnPage = false; // 翻页时保留行数
	public static String configureName = "Default"; // 配置文件的名字
	public static boolean complexTheme = false; // 复杂皮肤
	/**
	 * Written and read as one signed byte, so it must stay within -128..127.
	 */
	public static int indicator = 4; // 指示箭头
	/**
	 * Written as a short; resetToDefaults sets 0xff, which round-trips as 255.
	 */
	public static int enableBackground = 1; // 图像前景背景
	/**
	 * Written by buildSettingsMap only; neither loadSettings, saveSettings nor importSettings
	 * touches it.
	 */
	public static String estreatName = ""; // 启动图片

	// VKEY value
	public static int VKEY_RELEASE = -999999;
	public static int VKEY_NONE = 0;
	public static int VKEY_UP = -1;
	public static int VKEY_DOWN = -2;
	public static int VKEY_LEFT = -3;
	public static int VKEY_RIGHT = -4;
	public static int VKEY_FIRE = -5;
	public static int VKEY_LSOFT = -6;
	public static int VKEY_RSOFT = -7;
	public static int VKEY_RETURN = -11;
	public static int VKEY_DELETE = -8;
	/**
	 * Digit, star and pound keys default to their character codes, e.g. VKEY_NUM5 is 53.
	 */
	public static int VKEY_NUM0 = '0';
	public static int VKEY_NUM1 = '1';
	public static int VKEY_NUM2 = '2';
	public static int VKEY_NUM3 = '3';
	public static int VKEY_NUM4 = '4';
	public static int VKEY_NUM5 = '5';
	public static int VKEY_NUM6 = '6';
	public static int VKEY_NUM7 = '7';
	public static int VKEY_NUM8 = '8';
	public static int VKEY_NUM9 = '9';
	public static int VKEY_STAR = '*';
	public static int VKEY_POUND = '#';
	public static int VKEY_USER1 = -30;
	public static int VKEY_USER2 = -31;
	/**
	 * USER3 to USER6 all start at the same value -99999. Every VKEY is overwritten by loadSettings
	 * or importSettings.
	 */
	public static int VKEY_USER3 = -99999;
	public static int VKEY_USER4 = -99999;
	public static int VKEY_USER5 = -99999;
	public static int VKEY_USER6 = -99999;

	// 非导出的参数
	private static Vector profiles = new Vector();
	/**
	 * profiles, above, holds each profile as a byte[] from writeProfile, and the live fields are
	 * copied into it only by saveCurrentProfile. startTime is the millisecond clock taken in
	 * loadSettings, from which session time is measured.
	 */
	private static long startTime = 0;
	/**
	 * Default returned by getBytes for a missing key; one shared instance.
	 */
	private static final byte[] emptyBytes = new byte[0];

	/**
	 * No instances; everything is reached statically.
	 */
	private AppSettings() {
	}

	// =========================================================================
	// 下面是复原程序的默认设置
	private static final void resetToDefaults() {
		// Defaults carry version 3.2.28, so a record saved after a reset passes both version
		// checks in loadSettings.
		version = "3.2.28";
		// The property is null when the platform does not provide it. cmcc becomes true only when
		// the value begins with one of the three prefixes below; for example, a value starting
		// "+8613800" matches the third.
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		cmcc = false;
		if (smsc != null
				&& (smsc.startsWith("13800") || smsc.startsWith("8613800") || smsc
						.startsWith("+8613800"))) {
			cmcc = true;
		}
		// Fields not assigned in this method keep whatever value they already hold, such as
		// musicPath, language and every VKEY code.
		anyviewRoot = "";
		lastOpenDir = "";
		totalReadTimes = 0;
		totalReadBooks = 0;
		totalReadCharacter = 0;
		totalUsedTimes = 0;

		accessPassword = "";
		configureIndex = 0;
		hiddenUnknowFile = false;
		openLastFile = false;
		enableAnimate = false;
		showHiddenFile = false;
		delayTime = 25;
		listRecycle = true;
		rotateScreen = 0;
		keyMapRc = "";
		padding = 0;
		smartLine = false;
		showPercent = true;
		shutDownTime = 0;
		enableSystemGC = false;
		innerFontIndex = 2;
		fontName = "";

		// These three fields change only on the two platform ids tested here; on other devices
		// they keep their current values.
		if (DeviceBacklight.platformId == DeviceBacklight.TARGET_SONY
				|| DeviceBacklight.platformId == DeviceBacklight.TARGET_NOKIA) {
			noBr = true;
			flashBackLight = true;
			lightValue = 25;
		}

		// Replaces the "GMT+8:00" initial value with the device's default zone id.
		timezone = TimeZone.getDefault().getID();
		serviceRepaints = true;

		// The display fields below are the base values that the first profile is built from.
		themeName = "jar://DarkRed.png";
		fontColor1 = 0;
		fontColor2 = 0;
		backgroundColor = 16777215;
		showUnderline = true;
		underlineDot = true;
		underlineColor = 0xcccccc;
		indicatorColor = 0;
		backgroundImage = "";
		linePadding = 4;
		pixelScrollDelay = 1;
		lineScrollDelay = 15;
		pageScrollDelay = 100;
		waveScrollDelay = 15;
		menuOnTop = true;
		colorShade = false;
		slipDistance = 150;
		reserveLineWhenTurnPage = false;
		complexTheme = true;
		indicator = 4;
		enableBackground = 0xff;

		// Appends one profile without clearing profiles, so a caller that may already hold entries
		// clears the vector first, as loadSettings does. configureIndex was set to 0 above, so it
		// points at this new first slot when profiles started empty.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			configureName = "Day";
			fontColor1 = 0;
			fontColor2 = 0;
			backgroundColor = 16777215;
			underlineColor = 0xcccccc;
			indicatorColor = 0;
			colorShade = false;

			writeProfile(dos);
			byte[] buffer = bos.toByteArray();
			profiles.addElement(buffer);

			dos.close();
			bos.close();
		} catch (IOException ex) {
		}

	}

	/**
	 * writeProfile writes configureName first, so reading only the leading UTF string of each blob
	 * yields the name. An entry whose read fails stays null in the returned array.
	 */
	public static final String[] getProfileNames() {
		String[] names = new String[profiles.size()];

		for (int i = 0; i < names.length; i++) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						(byte[]) profiles.elementAt(i));
				DataInputStream dis = new DataInputStream(bais);

				names[i] = dis.readUTF();

				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return names;
	}

	public static final void loadProfile(int index) {
		loadProfile(index, true);
	}

	/**
	 * With saveCurrent true, edits to the live fields are written back into the old slot before
	 * they are overwritten. An out-of-range index only resets configureIndex to 0 and reads
	 * nothing.
	 */
	public static final void loadProfile(int index, boolean saveCurrent) {
		if (saveCurrent) {
			saveCurrentProfile();
		}
		if (index > -1 && index < profiles.size()) {
			configureIndex = (byte) index;

			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						(byte[]) profiles.elementAt(index));
				DataInputStream dis = new DataInputStream(bais);

				readProfile(dis);

				dis.close();
				bais.close();
			} catch (IOException e) {
				// readProfile may already have replaced some live fields before the failure; only
				// the index is reset.
				configureIndex = 0;
				e.printStackTrace();
			}
		} else {
			configureIndex = 0;
		}
	}

	/**
	 * The new profile copies the current live display fields, changing only its name and a theme
	 * picked from the clock. For example, 1003 ms with 4 theme names gives index 3. The new
	 * profile becomes the selected one, as the last slot.
	 */
	public static final void addProfile(String name) {
		if (name == null)
			return;

		// Stores edits to the old profile before the live fields are renamed and re-themed below.
		saveCurrentProfile();

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			configureName = name;
			int index = (int) (System.currentTimeMillis() % Painter.themeNames.length);
			themeName = Painter.themeNames[index & 0xff];

			writeProfile(dos);
			byte[] buffer = bos.toByteArray();
			profiles.addElement(buffer);
			configureIndex = profiles.size() - 1;
		} catch (IOException ex) {
		}
	}

	// =========================================================================
	// 下面是加载设置的程序
	public static final void loadSettings() {
		// Session start; saveSettings and exportSettings add the time since this point to
		// totalReadTimes.
		startTime = System.currentTimeMillis();
		RecordStoreWrapper is = new RecordStoreWrapper("avconfig");
		is.open();
		int count = is.getRecordCount();
		// An empty store means first run: defaults only, nothing is read.
		if (count < 1) {
			resetToDefaults();
			is.close();
			return;
		}

		// All settings live in record 1, the single record saveSettings adds.
		byte[] buffer = is.getRecord(1);

		boolean error = true; // 版本过旧或无法识别
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			version = dis.readUTF();
			cmcc = dis.readBoolean();

			// Only versions starting "3." whose string compares not below "3.2.25" are accepted.
			// The comparison is by characters: "3.2.3" passes because '3' > '2' at the fifth
			// character, while "3.10" fails because '1' < '2'.
			if (version.startsWith("3.")) {
				error = version.compareTo("3.2.25") < 0;
			}
			if (error) {
				// Goes to the Throwable handler below, which rebuilds the defaults.
				throw new Exception();
			}
			// The fields must be read in exactly the order saveSettings writes them; any shift
			// misreads everything after it.
			anyviewRoot = dis.readUTF();
			musicPath = dis.readUTF();
			downloadPath = dis.readUTF();
			lastOpenDir = dis.readUTF();
			totalReadTimes = dis.readLong();
			totalReadBooks = dis.readInt();
			totalReadCharacter = dis.readLong();
			totalUsedTimes = dis.readInt();
			accessPassword = dis.readUTF();
			configureIndex = dis.readByte();
			hiddenUnknowFile = dis.readBoolean();
			openLastFile = dis.readBoolean();
			enableAnimate = dis.readBoolean();
			showHiddenFile = dis.readBoolean();
			delayTime = dis.readInt();
			imageMoveStep = dis.readInt();
			listRecycle = dis.readBoolean();
			rotateScreen = dis.readByte();
			keyMapRc = dis.readUTF();
			padding = dis.readInt();
			noBr = dis.readBoolean();
			smartLine = dis.readBoolean();
			showPercent = dis.readBoolean();
			shutDownTime = dis.readLong();
			enableSystemGC = dis.readBoolean();
			innerFontIndex = dis.readByte();
			fontName = dis.readUTF();
			language = dis.readUTF();
			showHistory = dis.readByte();
			showMemory = dis.readBoolean();
			timezone = dis.readUTF();
			serviceRepaints = dis.readBoolean();
			usestarpound = dis.readBoolean();
			backgroundPlay = dis.readBoolean();
			deleteBlankLine = dis.readBoolean();
			useFileBuffer = dis.readBoolean();
			anyviewid = dis.readUTF();
			enableNetwork = dis.readByte();
			updateTime = dis.readUTF();
			updateUrl = dis.readUTF();
			// A length of 0 keeps the existing searchPage array.
			int length = dis.readInt();

			if (length > 0) {
				searchPage = new byte[length];
				dis.read(searchPage);
			}
			bufferLength = dis.readInt();

			VKEY_RELEASE = dis.readInt();
			VKEY_NONE = dis.readInt();
			VKEY_UP = dis.readInt();
			VKEY_DOWN = dis.readInt();
			VKEY_LEFT = dis.readInt();
			VKEY_RIGHT = dis.readInt();
			VKEY_FIRE = dis.readInt();
			VKEY_LSOFT = dis.readInt();
			VKEY_RSOFT = dis.readInt();
			VKEY_RETURN = dis.readInt();
			VKEY_DELETE = dis.readInt();
			VKEY_NUM0 = dis.readInt();
			VKEY_NUM1 = dis.readInt();
			VKEY_NUM2 = dis.readInt();
			VKEY_NUM3 = dis.readInt();
			VKEY_NUM4 = dis.readInt();
			VKEY_NUM5 = dis.readInt();
			VKEY_NUM6 = dis.readInt();
			VKEY_NUM7 = dis.readInt();
			VKEY_NUM8 = dis.readInt();
			VKEY_NUM9 = dis.readInt();
			VKEY_STAR = dis.readInt();
			VKEY_POUND = dis.readInt();
			VKEY_USER1 = dis.readInt();
			VKEY_USER2 = dis.readInt();
			VKEY_USER3 = dis.readInt();
			VKEY_USER4 = dis.readInt();
			VKEY_USER5 = dis.readInt();
			VKEY_USER6 = dis.readInt();

			// A count of zero is rejected so that at least one profile always exists after a load.
			// Each pass loads the live fields and snapshots them, so after the loop the live
			// fields hold the last profile read, not the one configureIndex names.
			int profileCount = dis.readByte();
			if (profileCount == 0)
				throw new IOException("no profiles");

			for (int i = 0; i < profileCount; i++) {
				readProfile(dis);
				profiles.addElement(serializeProfile());
			}
			dis.close();
			bais.close();

			// 3.2.28新增的anyviewid 只是多读取了一个字符串
			if (version.compareTo("3.2.28") < 0) {
				anyviewid = "";
			}
		} catch (Throwable t) {
			profiles.removeAllElements();
			resetToDefaults();
		} finally {
			is.close();
		}
		// Counts launches on both the loaded and the reset path.
		totalUsedTimes++;
	}

	// =========================================================================
	private static void readProfile(DataInputStream dis) throws IOException {
		configureName = dis.readUTF();
		themeName = dis.readUTF();
		fontColor1 = dis.readInt();
		fontColor2 = dis.readInt();
		backgroundColor = dis.readInt();
		showUnderline = dis.readBoolean();
		underlineDot = dis.readBoolean();
		underlineColor = dis.readInt();
		indicatorColor = dis.readInt();
		backgroundImage = dis.readUTF();
		linePadding = dis.readInt();
		pixelScrollDelay = dis.readInt();
		lineScrollDelay = dis.readInt();
		pageScrollDelay = dis.readInt();
		waveScrollDelay = dis.readInt();
		lastScrollMethod = dis.readInt();
		menuOnTop = dis.readBoolean();
		colorShade = dis.readBoolean();
		slipDistance = dis.readInt();
		reserveLineWhenTurnPage = dis.readBoolean();
		complexTheme = dis.readBoolean();
		indicator = dis.readByte();
		enableBackground = dis.readShort();
		flashBackLight = dis.readBoolean();
		lightValue = dis.readByte();
	}

	/**
	 * Defines the binary layout of one profile. configureName must stay first, because
	 * getProfileNames reads only that leading string.
	 */
	private static void writeProfile(DataOutputStream dos) throws IOException {
		dos.writeUTF(configureName);
		dos.writeUTF(themeName);
		dos.writeInt(fontColor1);
		dos.writeInt(fontColor2);
		dos.writeInt(backgroundColor);
		dos.writeBoolean(showUnderline);
		dos.writeBoolean(underlineDot);
		dos.writeInt(underlineColor);
		dos.writeInt(indicatorColor);
		dos.writeUTF(backgroundImage);
		dos.writeInt(linePadding);
		dos.writeInt(pixelScrollDelay);
		dos.writeInt(lineScrollDelay);
		dos.writeInt(pageScrollDelay);
		dos.writeInt(waveScrollDelay);
		dos.writeInt(lastScrollMethod);
		dos.writeBoolean(menuOnTop);
		dos.writeBoolean(colorShade);
		dos.writeInt(slipDistance);
		dos.writeBoolean(reserveLineWhenTurnPage);
		dos.writeBoolean(complexTheme);
		dos.writeByte(indicator);
		dos.writeShort(enableBackground);
		dos.writeBoolean(flashBackLight);
		dos.writeByte(lightValue);
	}

	/**
	 * Snapshot of the live display fields; returns null if writing fails.
	 */
	private static byte[] serializeProfile() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			writeProfile(dos);
			return bos.toByteArray();
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Always switches to slot 0 and loads it without saving, so unsaved edits in the live fields
	 * are dropped. An out-of-range index deletes nothing but still switches.
	 */
	public static final void deleteProfile(int index) {
		if (index > -1 && index < profiles.size()) {
			profiles.removeElementAt(index);
		}
		configureIndex = 0;
		loadProfile(configureIndex, false);
	}

	/**
	 * Overwrites slot configureIndex with the live display fields.
	 */
	private static final void saveCurrentProfile() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			writeProfile(dos);
			byte[] buffer = bos.toByteArray();
			profiles.setElementAt(buffer, configureIndex);
		} catch (IOException ex) {
		}
	}

	// =========================================================================
	// 下面是保存设置的程序
	public static final void saveSettings() {
		// Kept because the profile loop below switches through every slot.
		int _configureIndex = configureIndex;
		saveCurrentProfile();

		// Elapsed milliseconds, clamped to 0 if the clock went backwards.
		long addTime = System.currentTimeMillis() - startTime;
		addTime = (addTime < 0) ? 0 : addTime;

		// loadSettings reads record 1, so the store is emptied before the one addRecord below.
		RecordStoreWrapper.deleteRecordStore("avconfig");
		RecordStoreWrapper os = new RecordStoreWrapper("avconfig");
		os.open();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(version);
			dos.writeBoolean(cmcc);
			dos.writeUTF(anyviewRoot);
			dos.writeUTF(musicPath);
			dos.writeUTF(downloadPath);
			dos.writeUTF(lastOpenDir);
			// For example, 125400 ms adds 125 seconds. The field itself is left unchanged, so a
			// second save again adds time measured from the same startTime rather than counting it
			// twice.
			dos.writeLong(totalReadTimes + addTime / 1000L);
			dos.writeInt(totalReadBooks);
			dos.writeLong(totalReadCharacter);
			dos.writeInt(totalUsedTimes);
			dos.writeUTF(accessPassword);
			// Stored as a byte, matching readByte in loadSettings.
			dos.writeByte(configureIndex);
			dos.writeBoolean(hiddenUnknowFile);
			dos.writeBoolean(openLastFile);
			dos.writeBoolean(enableAnimate);
			dos.writeBoolean(showHiddenFile);
			dos.writeInt(delayTime);
			dos.writeInt(imageMoveStep);
			dos.writeBoolean(listRecycle);
			dos.writeByte(rotateScreen);
			dos.writeUTF(keyMapRc);
			dos.writeInt(padding);
			dos.writeBoolean(noBr);
			dos.writeBoolean(smartLine);
			dos.writeBoolean(showPercent);
			dos.writeLong(shutDownTime);
			dos.writeBoolean(enableSystemGC);
			dos.writeByte(innerFontIndex);
			dos.writeUTF(fontName);
			dos.writeUTF(language);
			dos.writeByte(showHistory);
			dos.writeBoolean(showMemory);
			dos.writeUTF(timezone);
			dos.writeBoolean(serviceRepaints);
			dos.writeBoolean(usestarpound);
			dos.writeBoolean(backgroundPlay);
			dos.writeBoolean(deleteBlankLine);
			dos.writeBoolean(useFileBuffer);
			dos.writeUTF(anyviewid);
			dos.writeByte(enableNetwork);
			dos.writeUTF(updateTime);
			dos.writeUTF(updateUrl);

			// A null array is written as length 0, which loadSettings treats as "keep existing".
			if (searchPage != null) {
				dos.writeInt(searchPage.length);
				if (searchPage.length > 0)
					dos.write(searchPage);
			} else {
				dos.writeInt(0);
			}
			dos.writeInt(bufferLength);

			dos.writeInt(VKEY_RELEASE);
			dos.writeInt(VKEY_NONE);
			dos.writeInt(VKEY_UP);
			dos.writeInt(VKEY_DOWN);
			dos.writeInt(VKEY_LEFT);
			dos.writeInt(VKEY_RIGHT);
			dos.writeInt(VKEY_FIRE);
			dos.writeInt(VKEY_LSOFT);
			dos.writeInt(VKEY_RSOFT);
			dos.writeInt(VKEY_RETURN);
			dos.writeInt(VKEY_DELETE);
			dos.writeInt(VKEY_NUM0);
			dos.writeInt(VKEY_NUM1);
			dos.writeInt(VKEY_NUM2);
			dos.writeInt(VKEY_NUM3);
			dos.writeInt(VKEY_NUM4);
			dos.writeInt(VKEY_NUM5);
			dos.writeInt(VKEY_NUM6);
			dos.writeInt(VKEY_NUM7);
			dos.writeInt(VKEY_NUM8);
			dos.writeInt(VKEY_NUM9);
			dos.writeInt(VKEY_STAR);
			dos.writeInt(VKEY_POUND);
			dos.writeInt(VKEY_USER1);
			dos.writeInt(VKEY_USER2);
			dos.writeInt(VKEY_USER3);
			dos.writeInt(VKEY_USER4);
			dos.writeInt(VKEY_USER5);
			dos.writeInt(VKEY_USER6);

			// The names only give the count; each profile body is written from the loaded fields.
			String[] names = getProfileNames();

			dos.writeByte(names.length);
			for (int i = 0; i < names.length; i++) {
				// loadProfile first saves the live fields into the currently selected slot, then
				// loads slot i, so each profile is written from its freshly loaded fields.
				loadProfile(i);
				writeProfile(dos);
			}

			byte[] buffer = bos.toByteArray();
			dos.close();
			bos.close();
			os.addRecord(buffer);
			// Slots are already up to date, so the original selection is reloaded without saving
			// over it.
			loadProfile(_configureIndex, false);
		} catch (IOException e) {
		}

		os.close();
	}

	/**
	 * Runs System.gc only when enableSystemGC is set.
	 */
	public static final void runGcIfEnabled() {
		if (enableSystemGC)
			System.gc();
	}

	/**
	 * data is UTF-8 key=value text, such as exportSettings produces. A missing number becomes 0, a
	 * missing boolean false and a missing string null. The version is checked with the same rule
	 * as loadSettings.
	 */
	public static void importSettings(byte[] data) throws Exception {
		String string = new String(data,"UTF-8");
		PropertyMap map = ImageUtil.parseProperties(string);
		// a refused file leaves the version and the profiles as they were
		String fileVersion = getString(map, "anyviewVersion");
		cmcc = getBoolean(map, "isCMCC");
		boolean error = true;
		if (fileVersion.startsWith("3.")) {
			error = fileVersion.compareTo("3.2.25") < 0;
		}
		if (error) {
			throw new Exception();
		}
		version = fileVersion;
		anyviewRoot = getString(map, "anyviewRoot");
		musicPath = getString(map, "musicPath");
		downloadPath = getString(map, "downloadPath");
		lastOpenDir = getString(map, "lastOpenDir");

		// totalReadTimes is taken as stored; nothing is added for the current session here.
		totalReadTimes = getLong(map, "totalReadTimes");
		totalReadBooks = getInt(map, "totalReadBooks");
		totalReadCharacter = getLong(map, "totalReadCharacter");
		totalUsedTimes = getInt(map, "totalUsedTimes");
		accessPassword = getString(map, "accessPassword");
		configureIndex = getInt(map, "configureIndex");
		hiddenUnknowFile = getBoolean(map, "hiddenUnknowFile");
		openLastFile = getBoolean(map, "openLastFile");
		enableAnimate = getBoolean(map, "enableAnimate");
		showHiddenFile = getBoolean(map, "showHiddenFile");
		delayTime = getInt(map, "delayTime");
		imageMoveStep = getInt(map, "imageMoveStep");
		listRecycle = getBoolean(map, "listRecycle");
		rotateScreen = getInt(map, "rotateScreen");
		keyMapRc = getString(map, "keyMapRc");
		padding = getInt(map, "padding");
		noBr = getBoolean(map, "noBr");
		smartLine = getBoolean(map, "smartLine");
		showPercent = getBoolean(map, "showPercent");
		shutDownTime = getLong(map, "shutDownTime");
		enableSystemGC = getBoolean(map, "enableSystemGC");
		innerFontIndex = getInt(map, "innerFontIndex");
		fontName = getString(map, "fontName");
		language = getString(map, "language");
		showHistory = getInt(map, "showHistory");
		showMemory = getBoolean(map, "showMemory");
		timezone = getString(map, "timezone");
		serviceRepaints = getBoolean(map, "serviceRepaints");
		usestarpound = getBoolean(map, "usestarpound");
		backgroundPlay = getBoolean(map, "backgroundPlay");
		deleteBlankLine = getBoolean(map, "deleteBlankLine");
		useFileBuffer = getBoolean(map, "useFileBuffer");
		anyviewid = getString(map, "anyviewid");
		enableNetwork = getInt(map, "enableNetwork");
		updateTime = getString(map, "updateTime");
		updateUrl = getString(map, "updateUrl");
		// A missing key gives the shared empty array; an odd-length hex string gives one zero byte
		// (see fromHex).
		searchPage = getBytes(map, "searchPage");
		bufferLength = getInt(map, "bufferLength");

		VKEY_RELEASE = getInt(map, "VKEY_RELEASE");
		VKEY_NONE = getInt(map, "VKEY_NONE");
		VKEY_UP = getInt(map, "VKEY_UP");
		VKEY_DOWN = getInt(map, "VKEY_DOWN");
		VKEY_LEFT = getInt(map, "VKEY_LEFT");
		VKEY_RIGHT = getInt(map, "VKEY_RIGHT");
		VKEY_FIRE = getInt(map, "VKEY_FIRE");
		VKEY_LSOFT = getInt(map, "VKEY_LSOFT");
		VKEY_RSOFT = getInt(map, "VKEY_RSOFT");
		VKEY_RETURN = getInt(map, "VKEY_RETURN");
		VKEY_DELETE = getInt(map, "VKEY_DELETE");
		VKEY_NUM0 = getInt(map, "VKEY_NUM0");
		VKEY_NUM1 = getInt(map, "VKEY_NUM1");
		VKEY_NUM2 = getInt(map, "VKEY_NUM2");
		VKEY_NUM3 = getInt(map, "VKEY_NUM3");
		VKEY_NUM4 = getInt(map, "VKEY_NUM4");
		VKEY_NUM5 = getInt(map, "VKEY_NUM5");
		VKEY_NUM6 = getInt(map, "VKEY_NUM6");
		VKEY_NUM7 = getInt(map, "VKEY_NUM7");
		VKEY_NUM8 = getInt(map, "VKEY_NUM8");
		VKEY_NUM9 = getInt(map, "VKEY_NUM9");
		VKEY_STAR = getInt(map, "VKEY_STAR");
		VKEY_POUND = getInt(map, "VKEY_POUND");
		VKEY_USER1 = getInt(map, "VKEY_USER1");
		VKEY_USER2 = getInt(map, "VKEY_USER2");
		VKEY_USER3 = getInt(map, "VKEY_USER3");
		VKEY_USER4 = getInt(map, "VKEY_USER4");
		VKEY_USER5 = getInt(map, "VKEY_USER5");
		VKEY_USER6 = getInt(map, "VKEY_USER6");

		// By this point every global field above has already been replaced; only the profiles are
		// still untouched.
		configCount = getInt(map, "configCount");
		if (configCount == 0)
			throw new IOException("no profiles");

		// Cleared only after the count check, so a count of zero leaves the old profiles in place.
		profiles.removeAllElements();
		String profileStr = null;
		// 读取各个配置文件
		for (int i = 0; i < configCount; i++) {
			// Each profileN entry, N from 0, is decoded into the live fields and then snapshotted.
			// After the loop the live fields hold the last profile, and configureIndex is not
			// reloaded.
			profileStr = (String) map.get("profile" + i);
			parseProfileString(profileStr);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			writeProfile(dos);
			byte[] buffer = bos.toByteArray();
			profiles.addElement(buffer);

			dos.close();
			bos.close();
		}			
		// 3.2.28新增的anyviewid 只是多读取了一个字符串
		if (version.compareTo("3.2.28") < 0) {
			anyviewid = "";
		}
	}

	/**
	 * 解析十六进制编码的配置内容并载入为当前配置
	 */

	private static void parseProfileString(String profileStr) {
		PropertyMap map2 = null;
		try {
			byte[] buffer = fromHex(profileStr);
			String string = new String(buffer,"UTF-8");
			map2 = ImageUtil.parseProperties(string);
		} catch (Exception e) {
		}
		if (map2 == null)
			return;

		configureName = getString(map2, "configureName", "day");
		themeName = getString(map2, "themeName", "jar://DarkRed.png");
		fontColor1 = getInt(map2, "fontColor1", 0);
		fontColor2 = getInt(map2, "fontColor2", 0);
		backgroundColor = getInt(map2, "backgroundColor", 16777215);
		showUnderline = getBoolean(map2, "showUnderline");
		underlineDot = getBoolean(map2, "underlineDot");
		underlineColor = getInt(map2, "underlineColor", 0xcccccc);
		// The fallback here is white (16777215), while resetToDefaults uses 0.
		indicatorColor = getInt(map2, "indicatorColor", 16777215);
		backgroundImage = getString(map2, "backgroundImage", "");
		linePadding = getInt(map2, "linePadding");
		pixelScrollDelay = getInt(map2, "pixelScrollDelay");
		lineScrollDelay = getInt(map2, "lineScrollDelay");
		pageScrollDelay = getInt(map2, "pageScrollDelay");
		waveScrollDelay = getInt(map2, "waveScrollDelay");
		lastScrollMethod = getInt(map2, "lastScrollMethod");
		menuOnTop = getBoolean(map2, "menuOnTop");
		colorShade = getBoolean(map2, "colorShade");
		slipDistance = getInt(map2, "slipDistance", 150);
		reserveLineWhenTurnPage = getBoolean(map2, "reserveLineWhenTurnPage");
		complexTheme = getBoolean(map2, "complexTheme");
		indicator = getInt(map2, "indicator", 4);
		enableBackground = getInt(map2, "enableBackground");
		flashBackLight = getBoolean(map2, "flashBackLight");
		lightValue = getInt(map2, "lightValue");
		// dispose
		map2.dispose();
	}

	/**
	 * Adds the session time the same way saveSettings does, but on the map copy only, so the field
	 * is unchanged. Returns null if building the text or encoding it throws.
	 */
	public static byte[] exportSettings() {
		long addTime = System.currentTimeMillis() - startTime;
		addTime = (addTime < 0) ? 0 : addTime;
		PropertyMap map = buildSettingsMap();
		long readTime = getLong(map, "totalReadTimes");
		readTime += addTime / 1000;
		putLong(map, "totalReadTimes", readTime);
		byte[] buffer = null;
		try {
			String string = toPropertyString(map);
			buffer = string.getBytes("UTF-8");
		} catch (Throwable e) {
		}
		return buffer;
	}

	/**
	 * 将内容转换成String对应
	 */

	private static String toPropertyString(PropertyMap map) {
		Vector v = map.keys;
		StringBuffer b = new StringBuffer();
		String key, value;
		for (int i = 0; i < v.size(); i++) {
			key = (String) v.elementAt(i);
			value = (String) map.get(key);
			b.append(key).append(" = ").append(value).append("\n");
		}
		return b.toString();
	}

	/**
	 * Saves the live fields into their slot, writes the global keys, then loads each profile in
	 * turn to nest it. It restores the original selection at the end. initVersion and
	 * currentVersion are fixed strings; only anyviewVersion is read back by importSettings.
	 */
	private static PropertyMap buildSettingsMap() {
		int _configureIndex = configureIndex;
		saveCurrentProfile();
		PropertyMap map = new PropertyMap();
		putString(map, "initVersion", "3.2.25");
		putString(map, "currentVersion", "3.2.28");
		putString(map, "anyviewVersion", version);
		putBoolean(map, "isCMCC", cmcc);
		putString(map, "anyviewRoot", anyviewRoot);
		putString(map, "musicPath", musicPath);
		putString(map, "downloadPath", downloadPath);
		putString(map, "lastOpenDir", lastOpenDir);
		putString(map, "accessPassword", accessPassword);
		putInt(map, "configureIndex", configureIndex);
		putBoolean(map, "hiddenUnknowFile", hiddenUnknowFile);
		putBoolean(map, "openLastFile", openLastFile);
		putBoolean(map, "enableAnimate", enableAnimate);
		putBoolean(map, "showHiddenFile", showHiddenFile);
		putInt(map, "delayTime", delayTime);
		putInt(map, "imageMoveStep", imageMoveStep);
		putBoolean(map, "listRecycle", listRecycle);
		putLong(map, "totalReadTimes", totalReadTimes);
		putInt(map, "totalReadBooks", totalReadBooks);
		putLong(map, "totalReadCharacter", totalReadCharacter);
		putInt(map, "totalUsedTimes", totalUsedTimes);
		putInt(map, "rotateScreen", rotateScreen);
		putString(map, "keyMapRc", keyMapRc);
		putInt(map, "padding", padding);
		putBoolean(map, "noBr", noBr);
		putBoolean(map, "smartLine", smartLine);
		putBoolean(map, "showPercent", showPercent);
		putLong(map, "shutDownTime", shutDownTime);
		putBoolean(map, "enableSystemGC", enableSystemGC);
		putString(map, "language", language);
		putInt(map, "showHistory", showHistory);
		putBoolean(map, "showMemory", showMemory);
		putString(map, "timezone", timezone);
		putBoolean(map, "serviceRepaints", serviceRepaints);
		putBoolean(map, "usestarpound", usestarpound);
		putBoolean(map, "backgroundPlay", backgroundPlay);
		putBoolean(map, "deleteBlankLine", deleteBlankLine);
		putBoolean(map, "useFileBuffer", useFileBuffer);
		putString(map, "anyviewid", anyviewid);
		putInt(map, "enableNetwork", enableNetwork);
		putString(map, "updateTime", updateTime);
		putString(map, "updateUrl", updateUrl);
		putBytes(map, "searchPage", searchPage);
		putInt(map, "bufferLength", bufferLength);
		putInt(map, "innerFontIndex", innerFontIndex);
		putString(map, "fontName", fontName);
		putString(map, "estreatName", estreatName);
		// Recomputed from the vector so the count always matches the profileN entries written
		// below.
		configCount = profiles.size();
		putInt(map, "configCount", configCount);
		// 写入具体的参数
		for (int i = 0; i < configCount; i++) {
			// false: the live fields were saved above, and each loaded slot is left as stored.
			loadProfile(i, false);
			String string = buildProfileString();
			map.put("profile" + i, string);
		}
		putInt(map, "VKEY_RELEASE", VKEY_RELEASE);
		putInt(map, "VKEY_NONE", VKEY_NONE);
		putInt(map, "VKEY_UP", VKEY_UP);
		putInt(map, "VKEY_DOWN", VKEY_DOWN);
		putInt(map, "VKEY_LEFT", VKEY_LEFT);
		putInt(map, "VKEY_RIGHT", VKEY_RIGHT);
		putInt(map, "VKEY_FIRE", VKEY_FIRE);
		putInt(map, "VKEY_LSOFT", VKEY_LSOFT);
		putInt(map, "VKEY_RSOFT", VKEY_RSOFT);
		putInt(map, "VKEY_RETURN", VKEY_RETURN);
		putInt(map, "VKEY_DELETE", VKEY_DELETE);
		putInt(map, "VKEY_NUM0", VKEY_NUM0);
		putInt(map, "VKEY_NUM1", VKEY_NUM1);
		putInt(map, "VKEY_NUM2", VKEY_NUM2);
		putInt(map, "VKEY_NUM3", VKEY_NUM3);
		putInt(map, "VKEY_NUM4", VKEY_NUM4);
		putInt(map, "VKEY_NUM5", VKEY_NUM5);
		putInt(map, "VKEY_NUM6", VKEY_NUM6);
		putInt(map, "VKEY_NUM7", VKEY_NUM7);
		putInt(map, "VKEY_NUM8", VKEY_NUM8);
		putInt(map, "VKEY_NUM9", VKEY_NUM9);
		putInt(map, "VKEY_STAR", VKEY_STAR);
		putInt(map, "VKEY_POUND", VKEY_POUND);
		putInt(map, "VKEY_USER1", VKEY_USER1);
		putInt(map, "VKEY_USER2", VKEY_USER2);
		putInt(map, "VKEY_USER3", VKEY_USER3);
		putInt(map, "VKEY_USER4", VKEY_USER4);
		putInt(map, "VKEY_USER5", VKEY_USER5);
		putInt(map, "VKEY_USER6", VKEY_USER6);
		loadProfile(_configureIndex, false);
		return map;
	}

	/**
	 * Uses the same keys parseProfileString reads. The text is hex-encoded, so its own line breaks
	 * never reach the outer key=value text; "t" (0x74), for example, becomes "74". If encoding
	 * throws, the plain text is returned.
	 */
	private static String buildProfileString() {
		PropertyMap map2 = new PropertyMap();
		putString(map2, "themeName", themeName);
		putInt(map2, "fontColor1", fontColor1);
		putInt(map2, "fontColor2", fontColor2);
		putInt(map2, "backgroundColor", backgroundColor);
		putBoolean(map2, "showUnderline", showUnderline);
		putBoolean(map2, "underlineDot", underlineDot);
		putInt(map2, "underlineColor", underlineColor);
		putInt(map2, "indicatorColor", indicatorColor);
		putString(map2, "backgroundImage", backgroundImage);
		putInt(map2, "linePadding", linePadding);
		putInt(map2, "pixelScrollDelay", pixelScrollDelay);
		putInt(map2, "lineScrollDelay", lineScrollDelay);
		putInt(map2, "pageScrollDelay", pageScrollDelay);
		putInt(map2, "waveScrollDelay", waveScrollDelay);
		putInt(map2, "lastScrollMethod", lastScrollMethod);
		putBoolean(map2, "menuOnTop", menuOnTop);
		putBoolean(map2, "colorShade", colorShade);
		putInt(map2, "slipDistance", slipDistance);
		putBoolean(map2, "reserveLineWhenTurnPage", reserveLineWhenTurnPage);
		putString(map2, "configureName", configureName);
		putBoolean(map2, "complexTheme", complexTheme);
		putInt(map2, "indicator", indicator);
		putInt(map2, "enableBackground", enableBackground);
		putBoolean(map2, "flashBackLight", flashBackLight);
		putInt(map2, "lightValue", lightValue);

		String string = toPropertyString(map2);
		try {
			byte[] buffer = string.getBytes("UTF-8");
			string = toHex(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	private static long getLong(PropertyMap map, String key) {
		return getLong(map, key, 0);
	}

	/**
	 * A missing key, a non-number or a non-String value all yield defaultValue; the parse or cast
	 * failure is swallowed.
	 */
	private static long getLong(PropertyMap map, String key, long defaultValue) {
		Object obj = map.get(key);
		if (obj == null)
			return defaultValue;

		long data = defaultValue;
		try {
			String string = (String) obj;
			data = Long.parseLong(string);
		} catch (Exception e) {
		}
		return data;
	}

	private static int getInt(PropertyMap map, String key) {
		return getInt(map, key, 0);
	}

	/**
	 * Same rules as getLong, with Integer.parseInt: "12" gives 12, and "12.5" gives the default.
	 */
	private static int getInt(PropertyMap map, String key, int defaultValue) {
		Object obj = map.get(key);
		if (obj == null)
			return defaultValue;

		int data = defaultValue;
		try {
			String string = (String) obj;
			data = Integer.parseInt(string);
		} catch (Exception e) {
		}
		return data;
	}

	private static boolean getBoolean(PropertyMap map, String key) {
		return getBoolean(map, key, false);
	}

	/**
	 * Case-insensitive match on "true". When the key is present, any other text gives false even
	 * if defaultValue is true: "TRUE" gives true, "yes" gives false.
	 */
	private static boolean getBoolean(PropertyMap map, String key,
			boolean defaultValue) {
		Object obj = map.get(key);
		if (obj == null)
			return defaultValue;

		boolean data = defaultValue;
		try {
			String string = (String) obj;
			string = string.toLowerCase();
			data = string.equals("true");
		} catch (Exception e) {
		}
		return data;
	}

	private static String getString(PropertyMap map, String key) {
		return getString(map, key, null);
	}

	/**
	 * Returns the stored text as is; a missing key gives defaultValue, null in the two-argument
	 * form.
	 */
	private static String getString(PropertyMap map, String key,
			String defaultValue) {
		Object obj = map.get(key);
		if (obj == null)
			return defaultValue;

		String data = defaultValue;
		try {
			String string = (String) obj;
			data = string;
		} catch (Exception e) {
		}
		return data;
	}

	private static byte[] getBytes(PropertyMap map, String key) {
		return getBytes(map, key, emptyBytes);
	}

	/**
	 * Decodes hex through fromHex; malformed hex digits throw inside and leave defaultValue.
	 */
	private static byte[] getBytes(PropertyMap map, String key,
			byte[] defaultValue) {
		Object obj = map.get(key);
		if (obj == null)
			return defaultValue;

		byte[] data = defaultValue;
		try {
			String string = (String) obj;
			data = fromHex(string);
		} catch (Exception e) {
		}
		return data;
	}

	private static void putInt(PropertyMap map, String key, int value) {
		map.put(key, Integer.toString(value));
	}

	private static void putLong(PropertyMap map, String key, long value) {
		map.put(key, Long.toString(value));
	}

	private static void putBoolean(PropertyMap map, String key, boolean value) {
		map.put(key, value ? "true" : "false");
	}

	/**
	 * A null is stored as the text "null", so reading it back yields the string "null", not null.
	 */
	private static void putString(PropertyMap map, String key, String value) {
		map.put(key, value == null ? "null" : value);
	}

	/**
	 * A null array is stored as an empty string by toHex.
	 */
	private static void putBytes(PropertyMap map, String key, byte[] value) {
		map.put(key, toHex(value));
	}

	/**
	 * Two lowercase hex digits per byte, with a leading zero below 16: 0x0a gives "0a", and -1
	 * gives "ff" after masking.
	 */
	private static String toHex(byte[] value) {
		if (value == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		String string = null;
		int k = 0;
		for (int i = 0; i < value.length; i++) {
			k = value[i] & 0xff;
			string = Integer.toHexString(k);
			if (k < 16) {
				buffer.append("0");
			}
			buffer.append(string);
		}
		return buffer.toString();
	}

	/**
	 * Reads two characters at a time into a reused buffer and parses them in base 16; "0aff" gives
	 * {10, -1}. A null or odd-length input returns a one-element zero array. A non-hex character
	 * throws NumberFormatException to the caller.
	 */
	private static byte[] fromHex(String value) {
		byte[] data2 = new byte[1];
		StringBuffer buffer = new StringBuffer();
		if (value == null || value.length() % 2 != 0) {
			return data2;
		}
		data2 = new byte[value.length() / 2];
		int k = 0;
		int m = 0;
		for (int i = 0; i < (value.length() / 2); i++) {
			buffer.append(value.charAt(k++));
			buffer.append(value.charAt(k++));
			data2[m++] = (byte) Integer.parseInt(buffer.toString(), 16);
			buffer.delete(0, 2);
		}
		return data2;
	}
}
