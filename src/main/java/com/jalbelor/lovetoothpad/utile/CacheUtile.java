/*
 * Keeps a per-user disk cache on shared storage under cacheRootDir, plus two Properties files:
 * baseInfo, shared by all users, and userinfo in the app's private files directory. Every per-user
 * path is built from the static userId. checkuserid fills userId lazily through initCache, which
 * reads lastUserid from baseInfo; setSystemInfo(lastUserid, ...) switches to another user.
 * Serialized objects, pages, plans and raw image bytes are written as whole files, each replacing
 * the last. They are read back through CacheInputStream, which rejects classes outside a small set
 * of packages.
 */
package com.jalbelor.lovetoothpad.utile;

import android.os.Environment;

import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.PageBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DecimalFormat;
import java.util.Properties;

public class CacheUtile {
	/**
	 * These names are joined under cacheRootDir + userId: cache holds objects, pages and images,
	 * and planCache holds plans. baseInfo sits directly in cacheRootDir, and UserInfo goes under
	 * the private files directory.
	 */
	private static final String cache = "cachefiles";
	private static final String planCache = "plancache";
	private static final String cacheHospitalList = "hospitallist";
	private static final String apiname = "apiname.dat";
	private static final String baseInfo = "baseInfo.plist";// 用于基础信息缓存,用户id
	private static final String UserInfo = "userinfo.plist";// 用于用户信息缓存，token 等，存在应用私有目录
	private static final String images = "images";

	/**
	 * Evaluated once at class load, so later changes to the storage location are not seen.
	 */
	private static final String cacheRootDir = Environment
			.getExternalStorageDirectory() + "/OrderHD/";

	/**********
	 * baseInfo 数据表
	 ********************/
	public static final String lastUserid = "lastUserid";
	public static final String lastCity = "lastCity";
	public static final String autoUserid = "autoUserid";
	public static final String bindHosid = "bindHos";
	public static final String bindTrendid = "bindtrendid";
	public static final String bindInboxid = "bindinboxid";
	public static final String bindBookid = "bindbookid";
	public static final String ChekActivityFirst = "ChekActivityFirst";
	public static final String ShowToothHelpQue = "ShowToothHelpQue";// 智能牙刷有问必答帮助
	public static final String ShowAppHelp = "ShowAppHelp";
	public static final String taskDoneResetTime = "taskDoneResetTime";

	/************* 用户信息 *********************************/

	public static final String myUserId = "myUserId";
	public static final String myNick = "myNick";
	public static final String myMode = "myMode";
	public static final String myFaceurl = "myFaceurl";
	public static final String myToken = "myToken";
	public static final String myExpire = "myExpire";
	public static final String myScore = "myScore";

	public static final String qqUserId = "qqUserId";
	public static final String qqNick = "qqNick";
	public static final String qqFaceurl = "qqFaceurl";
	public static final String qqToken = "qqToken";
	public static final String qqExpire = "qqExpire";

	public static final String weixinUserId = "weixinUserId";
	public static final String weixinNick = "weixinNick";
	public static final String weixinFaceurl = "weixinFaceurl";
	public static final String weixinToken = "weixinToken";
	public static final String weixinExpire = "weixinExpire";

	public static final String xinaUserId = "xinaUserId";
	public static final String xinaNick = "xinaNick";
	public static final String xinaFaceurl = "xinaFaceurl";
	public static final String xinaToken = "xinaToken";
	public static final String xinaExpire = "xinaExpire";

	/**
	 * The active user; null until initCache or setSystemInfo(lastUserid, ...) sets it. Every
	 * per-user path reads it at call time, so changing it redirects all later reads and writes.
	 */
	private static String userId;

	/**
	 * Retries initCache only while userId is null, so the first cache call after start-up loads
	 * lastUserid. If baseInfo has no such key, the call fails with false.
	 */
	private static boolean checkuserid() {
		if (userId == null) {
			initCache();
			if (userId == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * newFileAttachPath creates an empty baseInfo if none exists, so on first run getSystemInfo
	 * returns null and userId stays null, yet this still returns true.
	 */
	public static boolean initCache() {
		if (newFileAttachPath(cacheRootDir + baseInfo)) {
			userId = getSystemInfo(lastUserid);
			// 旧版放在共享存储上的用户信息搬进应用私有目录
			File old = new File(cacheRootDir + userId + "/" + UserInfo);
			// isUserInfoExist must run before newFileAttachPath, which creates the private file.
			// Otherwise the move would be skipped every time. An existing private file is never
			// overwritten.
			if (old.exists() && !isUserInfoExist() && newFileAttachPath(userInfoPath())) {
				Properties p = new Properties();
				try {
					load(p, old);
					store(p, new File(userInfoPath()), userId);
					// The shared copy is deleted only after store succeeds; an IOException leaves
					// it in place for the next initCache.
					old.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call reloads and rewrites the whole baseInfo file, so concurrent callers can lose each
	 * other's keys.
	 */
	public static boolean setSystemInfo(String name, String value) {
		boolean result = false;
		if (makeDirs(cacheRootDir)) {
			Properties p = new Properties();
			File file = new File(cacheRootDir + baseInfo);
			try {
				load(p, file);
				p.put(name, value);
				// Setting lastUserid also makes it the active user at once and prepares that
				// user's private info file and cache folder.
				if (name.equals(lastUserid)) {
					userId = value;
					newFileAttachPath(userInfoPath());
					makeDirs(cacheRootDir + userId + "/" + cache);
				}
				store(p, file, "baseInof");
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null when the root folder cannot be made, when baseInfo is missing, when the key is
	 * absent, or on any read error.
	 */
	public static String getSystemInfo(String name) {
		if (!makeDirs(cacheRootDir))
			return null;
		Properties p = new Properties();
		File file = new File(cacheRootDir + baseInfo);
		if (!file.exists())
			return null;
		try {
			load(p, file);
			return (String) p.get(name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean setUserInfo(String name, String value) {
		if (!checkuserid())
			return false;
		boolean result = false;
		if (newFileAttachPath(userInfoPath())) {
			Properties p = new Properties();
			File file = new File(userInfoPath());
			try {
				load(p, file);
				// Properties is a Hashtable and rejects null values, so null is stored as an empty
				// string.
				p.put(name, (value == null ? "" : value));
				store(p, file, userId);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean isUserInfoExist() {
		File file = new File(userInfoPath());
		return file.exists();
	}

	// token 等用户信息只存在应用私有目录，别的应用读不到
	private static String userInfoPath() {
		return MyApplication.getInstance().getFilesDir() + "/" + userId + "/" + UserInfo;
	}

	// 读入 plist 文件，读完关闭
	private static void load(Properties p, File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		p.load(in);
		in.close();
	}

	// 写出 plist 文件，写完关闭
	private static void store(Properties p, File file, String comments) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, comments);
		out.close();
	}

	/**
	 * The folder it makes is the shared-storage user folder, not the private one read below;
	 * failing to make it still returns null.
	 */
	public static String getUserInfo(String name) {
		if (!checkuserid())
			return null;
		if (!makeDirs(cacheRootDir + userId))
			return null;
		Properties p = new Properties();
		File file = new File(userInfoPath());
		if (!file.exists())
			return null;
		try {
			load(p, file);
			return (String) p.get(name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks in the planCache folder that writePlan fills, not in cache.
	 */
	public static boolean isCacheExists(String key) {
		File file = new File(cacheRootDir + userId + "/" + planCache + "/" + key
				+ ".dat");
		return file.exists();
	}

	public static void removeCache(String key) {
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
				+ ".dat");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Removes the folder of page files that writePageToSdcard builds for this key, along with
	 * anything else under it.
	 */
	public static void removeCacheFolder(String key) {
		delFileDirFullPath(cacheRootDir + userId + "/" + cache + "/" + key + "/");
	}

	public static void removePageCache(String key, int pageno) {
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
				+ "/" + "page" + pageno + ".dat");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The old file is deleted and an empty one recreated before writing. If serialization fails
	 * midway, a truncated file can remain and result stays false.
	 */
	public static boolean writeToSdcard(String key, Object object) {
		boolean result = false;
		if (!checkuserid())
			return false;
		if (makeDirs(cacheRootDir + userId + "/" + cache + "/")) {
			File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
					+ ".dat");
			// Deleting first ensures the FileOutputStream below starts from an empty file rather
			// than an older, longer one.
			if (file.exists())
				file.delete();
			if (newFileAttachPath(cacheRootDir + userId + "/" + cache + "/" + key
					+ ".dat")) {
				try {
					FileOutputStream stream = new FileOutputStream(file);
					ObjectOutputStream out = new ObjectOutputStream(stream);
					out.writeObject(object);
					out.flush();
					out.close();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static boolean writePlan(String key, Object object) {
		boolean result = false;
		if (!checkuserid())
			return false;
		if (makeDirs(cacheRootDir + userId + "/" + planCache + "/")) {
			File file = new File(cacheRootDir + userId + "/" + planCache + "/" + key
					+ ".dat");
			if (file.exists())
				file.delete();
			if (newFileAttachPath(cacheRootDir + userId + "/" + planCache + "/" + key
					+ ".dat")) {
				try {
					FileOutputStream stream = new FileOutputStream(file);
					ObjectOutputStream out = new ObjectOutputStream(stream);
					out.writeObject(object);
					out.flush();
					out.close();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * clazz only fixes T for the caller; the cast is unchecked, so a stored object of another type
	 * fails with ClassCastException where the caller uses it, not here.
	 */
	public static <T> T readPlan(String key, T clazz) {
		if (!checkuserid())
			return null;
		File file = new File(cacheRootDir + userId + "/" + planCache + "/" + key
				+ ".dat");
		if (!file.exists())
			return null;
		try {
			FileInputStream stream = new FileInputStream(file);
			// Going through CacheInputStream makes an unexpected class end in
			// InvalidClassException, an IOException, so the method returns null.
			ObjectInputStream reader = new CacheInputStream(stream);
			Object result = reader.readObject();
			reader.close();
			return (T) result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T> T readFromSdcard(String key, T clazz) {
		if (!checkuserid())
			return null;
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
				+ ".dat");
		if (!file.exists())
			return null;
		try {
			FileInputStream stream = new FileInputStream(file);
			ObjectInputStream reader = new CacheInputStream(stream);
			Object result = reader.readObject();
			reader.close();
			return (T) result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pages go in a subfolder named by key, one file per page number; for example, key news, page
	 * 2 becomes cache/news/page2.dat.
	 */
	public static boolean writePageToSdcard(String key, int pageno,
			PageBean<?> object) {
		boolean result = false;
		if (!checkuserid())
			return false;
		if (makeDirs(cacheRootDir + userId + "/" + cache + "/" + key + "/")) {
			File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
					+ "/" + "page" + pageno + ".dat");
			if (file.exists())
				file.delete();
			if (newFileAttachPath(cacheRootDir + userId + "/" + cache + "/" + key
					+ "/" + "page" + pageno + ".dat")) {
				try {
					FileOutputStream stream = new FileOutputStream(file);
					ObjectOutputStream out = new ObjectOutputStream(stream);
					out.writeObject(object);
					out.flush();
					out.close();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns null if this page was never written, the user is unknown, or the class check or
	 * deserialization fails.
	 */
	public static <T> PageBean<T> readPageFromSdcard(String key, int pageno,
			PageBean<T> clazz) {
		if (!checkuserid())
			return null;
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + key + "/"
				+ "page" + pageno + ".dat");
		if (!file.exists())
			return null;
		try {
			FileInputStream stream = new FileInputStream(file);
			ObjectInputStream reader = new CacheInputStream(stream);
			@SuppressWarnings("unchecked")
			PageBean<T> result = (PageBean<T>) reader.readObject();
			reader.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean writeImageToSdcard(String key, byte[] bitmapbytes) {
		boolean result = false;
		if (!checkuserid())
			return false;
		// The images folder lives inside cache, so cleanAllCache and getCacheSize include images.
		if (makeDirs(cacheRootDir + userId + "/" + cache + "/" + images)) {
			File file = new File(cacheRootDir + userId + "/" + cache + "/" + images
					+ "/" + key);
			if (file.exists())
				file.delete();
			if (newFileAttachPath(cacheRootDir + userId + "/" + cache + "/"
					+ images + "/" + key)) {
				try {
					FileOutputStream stream = new FileOutputStream(file);
					stream.write(bitmapbytes);
					stream.flush();
					stream.close();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static byte[] readImageFromSdcard(String key) {
		if (!checkuserid())
			return null;
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + images
				+ "/" + key);
		if (!file.exists())
			return null;
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = 0;
		try {
			FileInputStream stream = new FileInputStream(file);
			// Reads in 1 KB chunks until read returns -1; every failure, including an empty image
			// folder path, yields null.
			while ((len = stream.read(buff)) > 0) {
				outputstream.write(buff, 0, len);
			}
			byte[] result = outputstream.toByteArray();
			outputstream.flush();
			outputstream.close();
			stream.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String urlToPath(String url) {
		if (!checkuserid())
			return null;
		String key = null;
		if (url != null)
			key = url.substring(url.lastIndexOf("/") + 1);
		return cacheRootDir + userId + "/" + cache + "/" + images + "/" + key;
	}

	/**
	 * Returns true whenever something exists at the path, even a plain file.
	 */
	public static boolean makeDirs(String filePath) {
		File folder = new File(filePath);
		return folder.exists() ? true : folder.mkdirs();
	}

	/**
	 * path must contain a slash, because the parent folder is cut at the last slash. Returns false
	 * only when createNewFile throws. A failed mkdirs shows up through that exception.
	 */
	public static boolean newFileAttachPath(String path) {
		boolean result = true;
		String folder = path.substring(0, path.lastIndexOf("/"));
		File dir = new File(folder);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	// 检测是否安装SDcard
	public static boolean haveSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 获取缓存大小
	public static String getCacheSize() {
		long size = 0;
		try {
			File file = new File(cacheRootDir + userId + "/" + cache + "/");
			size = getFolderSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size > 0 ? setFileSize(size) : "";
	}

	// 获取文件夹的大小
	private static long getFolderSize(File file) throws Exception {
		long result = 0;
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				result += getFolderSize(files[i]);
			} else {
				result += files[i].length();
			}
		}
		return result;
	}

	// 设置文件的大小
	public static String setFileSize(long size) {
		DecimalFormat df = new DecimalFormat("###.##");
		float f = ((float) size / (1024 * 1024));
		String s = df.format(f);
		return s + "MB";
	}

	// 清除所有缓存
	public static void cleanAllCache() {
		delFileDirFullPath(cacheRootDir + userId + "/" + cache + "/");
	}

	// 删除文件名（包括完整路径）
	public static void delFileDirFullPath(String fullName) {
		File file = new File(fullName);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					delFileDirFullPath(files[i].getAbsolutePath());
				}
			}
			file.delete();
		}
	}

	/**
	 * Both old folders must be captured before userId changes, because the path builders read
	 * userId. The rename results are not checked, so a failed move leaves the data under the old
	 * id while userId already points at the new one.
	 */
	public static void renameUserPackage(String userid) {
		File userfile = new File(cacheRootDir + userId + "/");
		File infoDir = new File(userInfoPath()).getParentFile();
		userId = userid;
		File userfileNew = new File(cacheRootDir + userId + "/");
		userfile.renameTo(userfileNew);
		infoDir.renameTo(new File(userInfoPath()).getParentFile());
	}

	public static String getCacheDir() {
		return cacheRootDir + userId + "/" + cache + "/";
	}

	public static String getPlanCacheDir() {
		return cacheRootDir + userId + "/" + planCache + "/";
	}

	/**
	 * Unlike writePageToSdcard, only the cache folder is made here; newFileAttachPath then creates
	 * the key subfolder before the file is written.
	 */
	public static boolean writeToSdcard(String key, Object object, String name) {
		boolean result = false;
		if (!checkuserid())
			return false;
		if (makeDirs(cacheRootDir + userId + "/" + cache + "/")) {
			File file = new File(cacheRootDir + userId + "/" + cache + "/" + key
					+ "/" + name + ".dat");
			if (file.exists())
				file.delete();
			if (newFileAttachPath(cacheRootDir + userId + "/" + cache + "/" + key
					+ "/" + name + ".dat")) {
				try {
					FileOutputStream stream = new FileOutputStream(file);
					ObjectOutputStream out = new ObjectOutputStream(stream);
					out.writeObject(object);
					out.flush();
					out.close();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Reads cache/key/name.dat written by the three-argument writeToSdcard, with the same
	 * null-on-failure rules as the other readers.
	 */
	public static <T> T readFromSdcard(String key, T clazz, String name) {
		if (!checkuserid())
			return null;
		File file = new File(cacheRootDir + userId + "/" + cache + "/" + key + "/"
				+ name + ".dat");
		if (!file.exists())
			return null;
		try {
			FileInputStream stream = new FileInputStream(file);
			ObjectInputStream reader = new CacheInputStream(stream);
			Object result = reader.readObject();
			reader.close();
			return (T) result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 缓存在共享存储上，读回时只认本应用的 bean 和它们用到的 java.lang、java.util 类型
	private static class CacheInputStream extends ObjectInputStream {
		CacheInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName().replaceAll("^\\[+L?|;$", "");
			if (name.length() > 1 && !name.startsWith("com.jalbelor.lovetoothpad.bean.")
					&& !name.startsWith("java.lang.") && !name.startsWith("java.util."))
				throw new InvalidClassException(name, "not a cache type");
			return super.resolveClass(desc);
		}
	}

}
