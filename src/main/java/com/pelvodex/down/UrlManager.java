/*
 * Classifies download URLs by matching their scheme plus authority against host groups loaded from
 * a HostManager, and uses that class to rewrite, expand or reject the link held in a DownBean. The
 * constructor loads the host lists and then calls restLink, which may replace the bean's link with
 * a fallback host plus the bean's absolute path, depending on the retry count.
 * getHttpURLConnection opens a GET connection and checks its status, length and file suffix. On
 * failure it records an error type and response IP on the bean; on success it sets isMultiThread
 * from the response headers. checkHijacked and getDownURL let callers react to a redirect onto an
 * unlisted host or build alternate URLs on sibling hosts.
 */
package com.pelvodex.down;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.util.LogManager;
import com.pelvodex.http.util.NetWorkUtil;
import com.pelvodex.down.listener.DownLoadListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UrlManager {

	/**
	 * Values returned by getDownURLType; a URL gets the first group that matches, in the fixed
	 * order checked there.
	 */
	public static final int DOWN_TYPE_DOWN = 0; // 普通短地址
	public static final int DOWN_TYPE_NORMAL_HTTP = 1; // 正常http
	public static final int DOWN_TYPE_NORMAL_HTTPS = 2; // 正常https
	public static final int DOWN_TYPE_CDN = 3; // cdn资源
	public static final int DOWN_TYPE_SOURCE = 4; // 源站资源
	public static final int DOWN_TYPE_ANTI_HIJACKING = 5; // 反劫持域名资源
	public static final int DOWN_TYPE_UNKNOWN = 6; // 未知，不在配置中的域名，都设置为未知

	/**
	 * Read here only for its id, which prefixes every log message.
	 */
	public Downloader downloader;

	public DownBean downBean;

	public String[] normalHttpHost = null; // 正常http地址

	public String[] normalHttpsHost = null; // 正常https地址

	public String[] sourceHost = null; // 源站地址

	public String[] cdnHost = null; // cdn链路地址

	public String[] shortDownHost = null; // 短地址下载

	public String[] antiHijackingHost = null; // 抗劫持

	public ListenerManager listener;

	/**
	 * Stays false until getHttpURLConnection succeeds or setMultiThread is called.
	 */
	public boolean isMultiThread; // 是否支持分段下载

	public HttpURLConnection httpConnect = null;

	/**
	 * downUrlFilter lowercases the URL suffix before an exact match, so entries must be lowercase.
	 */
	public String[] downFileSuffix = null; // 正常下载文件的后缀

	public UrlManager(Downloader downloader, DownBean downBean)
			throws DownException {
		this.downBean = downBean;
		this.downloader = downloader;
		this.downFileSuffix = new String[]{"apk", "mpk"};
		// Must run before restLink, which classifies the link against these host arrays and reads
		// their first entries.
		initConfiguration();
		restLink();
	}// end UrlManager

	private void logMessage(String mes) {
		LogManager.L(mes);
	}

	private void logThrowable(Throwable e) {
		LogManager.L(e);
	}


	/**
	 * Scans every header's value list as text for "bytes", so a header such as Accept-Ranges:
	 * bytes or a Content-Range value returns true; with no such header it returns false.
	 */
	private boolean checkConnMultiThread(URLConnection conn, DownBean downBean) {

		Iterator<Map.Entry<String, List<String>>> it = conn.getHeaderFields()
				.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, List<String>> entry = it.next();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			logMessage(downloader.getId() + " 号下载器," + downBean.getId() + ": " + key
					+ " = " + value);

			if (value != null){
				if(value.toString().contains("bytes")) {

					logMessage(downloader.getId() + " 号下载器," + downBean.getId() + ": "
							+ downBean.getAfterJumpLink() + "  支持分断数据包下载");

					return true;

				}
			}
		} // end while

		return false;

	}// end checkConnMultiThread

	/*
	 * @throws IOException
	 */
	private HttpURLConnection getDownHttpURLConnection(DownBean downBean)
			throws DownException, IOException {

		logMessage(downloader.getId() + " 号下载器," + downBean.getId()
				+ ": 请求下载地址：" + downBean.getLink());

		HttpURLConnection httpConnection = null;
		try {
			httpConnection = NetWorkUtil
					.getNetWorkConnectGET(downBean.getLink());
		} catch (Exception e) {
			int errType;
			int responseCode;

			// The error type depends on whether the original link belongs to the short-link hosts:
			// 204 if so, otherwise 2013, before a DownException with code 3 wraps the cause.
			if (getDownURLType(downBean.getLink()) == DOWN_TYPE_DOWN) {
				errType = 204; // 短地址跳转异常
			} else {
				errType = 2013; // 请求http域名异常
			}

			downBean.setErrorType(errType);

			try {
				responseCode = httpConnection.getResponseCode();
				downBean.addResponseIp("ip="
						+ getIp(httpConnection.getURL()) + ",code="
						+ responseCode);
			} catch (Exception e2) {
				logThrowable(e);
			}

			throw new DownException(3, e);
		} // end catch

		// getURL gives the URL after any redirects, so afterJumpUrl and ip describe the final
		// server, not necessarily the requested host.
		int status_code = httpConnection.getResponseCode();
		String afterJumpUrl = httpConnection.getURL().toString();
		String ip = getIp(httpConnection.getURL());
		String contentLength = httpConnection.getHeaderField("Content-Length");

		logMessage(downloader.getId() + " 号下载器," + downBean.getId()
				+ "      响应的ip：" + ip);

		logMessage(downloader.getId() + " 号下载器," + downBean.getId()
				+ "      服务器放回状态码：" + status_code);

		logMessage(downloader.getId() + " 号下载器," + downBean.getId()
				+ "      跳转后的地址：" + afterJumpUrl);

		logMessage(downloader.getId() + " 号下载器," + downBean.getId()
				+ "     Content-Length：" + contentLength);

		// getContentLength is -1 when the length is missing or exceeds int range; the header is
		// then parsed as a long, so "3000000000" still yields a length, while a missing or
		// malformed header leaves 0 and fails the check below.
		long length = httpConnection.getContentLength();

		if (length < 0) {
			length = 0;
			try {
				length = Long.parseLong(contentLength);
			} catch (Exception e) {
			}
		}

		// Rejects a non-200 status, a non-positive length, or a final URL without an allowed
		// suffix unless the bean ignores hijacking; e.g. 200 with 1024 bytes at ".../a.html" is
		// rejected.
		if (status_code != 200 || length <= 0
				|| (!downUrlFilter(afterJumpUrl) && !downBean.isIgnoreHijacked())) {

			int errType;

			// Checks run in order: a 404 status or a 404.html path first, then the suffix of the
			// original link. So an .apk link redirected to an .html page gets
			// DOWN_ERROR_RESPONSE_CODE, not the suffix error.
			if (status_code == 404
					|| httpConnection.getURL().getPath().contains("404.html")) {

				errType = DownLoadListener.DOWN_ERROR_TYPE_404;

				downBean.addResponseIp("ip=" + ip + ",code=404");
			} else if (!downUrlFilter(downBean.getLink())) {
				errType = DownLoadListener.DOWN_ERROR_TYPE_SUFFIX;

				downBean.addResponseIp("ip=" + ip + ",code=" + status_code);
			} else {
				errType = DownLoadListener.DOWN_ERROR_RESPONSE_CODE;
				downBean.addResponseIp("ip=" + ip + ",code=" + status_code);
			}

			downBean.setErrorType(errType);
			throw new DownException(
					2,
					downloader.getId() + " 号下载器," + downBean.getId()
							+ ": 请求地址：" + downBean.getLink() + "\n "
							+ "跳转后的地址：" + httpConnection.getURL() + " \n "
							+ "返回状态码：" + status_code + "数据长度：" + length);
		}
		return httpConnection;
	}// end getDownHttpURLConnection

	/**
	 * Resolves the host through DNS; on failure it returns null, so recorded entries can read
	 * "ip=null".
	 */
	private String getIp(URL url) {
		String ip = null;

		try {
			ip = InetAddress.getByName(url.getHost()).getHostAddress();
		} catch (Exception e) {
			logMessage(downloader.getId() + " 号下载器,"
					+ "获取 ip 地址时 异常");
			logThrowable(e);
			ip = null;
		}
		return ip;
	}// end getIp

	/**
	 * 用同组域名生成下载地址，与原地址相同的排在首位
	 * 
	 * @param hosts
	 *            备用的域名地址
	 * @return array
	 */
	private String[] getMoreDownURLByLocallHost(String[] hosts, String url) {

		int n = hosts.length;
		String[] betterUrlArray = new String[n];
		int goodHostIndex = 0;
		String path = url.substring(url.indexOf("/", 10), url.length());

		for (int i = 0, len = hosts.length; i < len; i++) {
			betterUrlArray[i] = (hosts[i].toString().trim() + path);
			if (betterUrlArray[i].equals(url)) {
				goodHostIndex = i;
			}
		}// end for

		// A swap, not a shift: the host that was first moves into the matched slot.
		if (goodHostIndex != 0) { // 交换
			String tmp = betterUrlArray[goodHostIndex];
			betterUrlArray[goodHostIndex] = betterUrlArray[0];
			betterUrlArray[0] = tmp;

		}
		return betterUrlArray;
	}// end getMoreDownURLByLocallHost

	/**
	 * 初始配置文件信息
	 * 
	 * @throws DownException
	 */
	private void initConfiguration() throws DownException {
		HostManager hostManager = new HostManager(downBean);
		normalHttpHost = hostManager.getNormalHttpHost(); // 正常http地址
		normalHttpsHost = hostManager.getNormalHttpsHost(); // 正常https地址
		sourceHost = hostManager.getSourceHost(); // 源站地址
		cdnHost = hostManager.getCdnHost(); // cdn链路地址
		shortDownHost = hostManager.getShortDownHost(); // 短统一下载地址
		antiHijackingHost = hostManager.getAntiHijackingHost(); // 抗劫持
	}// initConfiguration()

	/**
	 * 是否在Host里面
	 * 
	 * @param hosts
	 * @param uri
	 * @return
	 */
	private boolean isContains(String[] hosts, String uri) {
		return isContains(hosts, uri, "http://");
	}

	private boolean isContains(String[] hosts, String uri, String protocol) {
		boolean isContain = false;

		try {
			URL url = new URL(uri);
			// The authority includes any port, so "a.com:8080" matches only an entry written with
			// that port. A malformed URI is logged and treated as no match.
			String host = protocol + url.getAuthority();

			if (hosts != null && hosts.length > 0) {

				for (String tmpHost : hosts) {
					if (tmpHost.equals(host)) {
						isContain = true;
						break;
					} // end if
				}// end for

			}// end if hosts.length

		} catch (Exception e) {
			logThrowable(e);
		}// end catch
		return isContain;
	}// end isContains

	/**
	 * 重新获取更好的连接地址
	 */
	private void restLink() {
		// Classifies the bean's current link, so a link already replaced here on an earlier retry
		// is classified by its new host.
		int downType = getRequestDownType(downBean);

		int restNumber = downBean.getRestNumber();

		logMessage(downloader.getId() + " 号下载器,下载地址矫正开始... 重复次数 restNumber = "
				+ restNumber);

		switch (downType) {
		case DOWN_TYPE_DOWN:
			// A short link that is being retried at least once, with a known absolute path, is
			// rebuilt on the first normal http host and marked as a standby download.
			if (restNumber > 0 && downBean.getAbsolutePath() != null) {

				logMessage(downloader.getId()
						+ " 号下载器,短地址跳转异常: "
						+ downBean.getLink()
						+ "   通过备用地址修正为 ： "
						+ normalHttpHost[0]
								+ downBean.getAbsolutePath());

				downBean.setStandbyDown(true);
				downBean.setLink(normalHttpHost[0]
						+ downBean.getAbsolutePath());
			} else {
				logMessage(downloader.getId()
						+ " 号下载器,正常的短地址下载，无需处理 : "
						+ downBean.getLink());
			}

			break;
		case DOWN_TYPE_NORMAL_HTTP:
			// Only from the fifth retry on, e.g. restNumber 5, does a normal http link move to the
			// first source host plus the absolute path.
			if (restNumber >= 5) {

				logMessage(downloader.getId() + " 号下载器,正常的http下载异常次数为： "
						+ restNumber + "  地址：" + downBean.getLink()
						+ "   通过源站方案修正为 ： "
						+ sourceHost[0] + downBean.getAbsolutePath());

				downBean.setLink(sourceHost[0]
						+ downBean.getAbsolutePath());
			} else {
				logMessage(downloader.getId()
						+ " 号下载器,正常的http下载，无需处理 : "
						+ downBean.getLink());
			}
			break;
		case DOWN_TYPE_NORMAL_HTTPS:
			// Same threshold and source-host fallback as the http case.
			if (restNumber >= 5) {

				logMessage(downloader.getId() + " 号下载器,正常的https下载异常次数为： "
						+ restNumber + "  地址：" + downBean.getLink()
						+ "   通过源站方案修正为 ： "
						+ sourceHost[0] + downBean.getAbsolutePath());

				downBean.setLink(sourceHost[0]
						+ downBean.getAbsolutePath());
			} else {
				logMessage(downloader.getId()
						+ " 号下载器,正常的https下载，无需处理 : "
						+ downBean.getLink());
			}
			break;
		case DOWN_TYPE_CDN:
			logMessage(downloader.getId()
					+ " 号下载器,cdn下载 ,无需处理: "
					+ downBean.getLink());
			break;
		case DOWN_TYPE_SOURCE:
			logMessage(downloader.getId()
					+ " 号下载器,源站下载，希望它能成功，无需处理："
					+ downBean.getLink());
			break;
		case DOWN_TYPE_UNKNOWN:
			logMessage(downloader.getId()
					+ " 号下载器,未知域名下载，无需处理 ："
					+ downBean.getLink());
			break;
		case DOWN_TYPE_ANTI_HIJACKING:
			logMessage(downloader.getId()
					+ " 号下载器,反劫持域名下载，无需处理："
					+ downBean.getLink());
			break;
		default:
			logMessage(downloader.getId()
					+ " 号下载器,一切都是未知的，无需处理 ："
					+ downBean.getLink());
			break;
		}// end switch

	}// restLink

	/**
	 * 检测是否被劫持，被劫持时改用抗劫持域名并抛出 DownException
	 */
	public void checkHijacked(DownBean downBean) throws DownException {

		// The redirect target counts as hijacked when its host is in none of the configured lists
		// and the bean does not ignore hijacking.
		if (getDownURLType(downBean.getAfterJumpLink()) == DOWN_TYPE_UNKNOWN  && !downBean.isIgnoreHijacked()) {
			// 是否劫持，(依据返回的跳转地址判断)

			String hijackedUrl = downBean.getAfterJumpLink();
			String logMes = downloader.getId() + " 号下载器,下载被劫持，劫持后的地址为："
					+ hijackedUrl;
			logMessage(logMes);

			// Choosing a host by retry count modulo the list size rotates through them: with
			// restNumber 3 and two hosts, index 1 is used.
			if (downBean.getAbsolutePath() != null
					&& antiHijackingHost != null && antiHijackingHost.length > 0) {
				// 按重试次数轮流选用抗劫持域名
				downBean.setLink(antiHijackingHost[downBean.getRestNumber()
						% antiHijackingHost.length]
						+ downBean.getAbsolutePath());

				logMes += " 修正后的地址为："
						+ downBean.getLink() + "  ";

				downBean.setStandbyDown(true); // 标记以备用方案下载

				logMessage(logMes);
			} else { // 缺少资源路径或抗劫持域名，无法修正

				String msg = downloader.getId()
						+ " 号下载器,资源缺失，无法完成反劫持处理"
						+ "  absolutePath = " + downBean.getAbsolutePath();
				logMessage(msg);
			}// end else

			// Thrown whether or not the link was rewritten; the caller must retry with the bean's
			// new link.
			downBean.setErrorType(DownLoadListener.DOWN_ERROR_HIJACKED);
			throw new DownException(5,
					logMes);

		}// end if

	}// end checkHijacked

	public boolean downUrlFilter(String downURL) {

		boolean isFilter = false;

		int end = downURL.indexOf('?');
		if (end < 0) {
			end = downURL.length();
		}
		String suffix = downURL.substring(
				downURL.lastIndexOf(".", end - 1) + 1, end).toLowerCase();

		for (int i = 0, n = downFileSuffix.length; i < n; i++) {
			if (suffix.equals(downFileSuffix[i])) { // 后缀属于正常的下载文件
				isFilter = true;
				break;
			}
		}// end for

		return isFilter;

	}// end downUrlFilter

	/**
	 * 生成地址重新下载的地址序列
	 * 
	 * @param downUrl
	 * @return
	 */
	public String[] getDownURL(String downUrl) {

		String[] allUrls = null; // 结果

		// Only anti-hijacking, normal http and normal https links expand to every host in their
		// group; all other types return the URL alone.
		int urlType = getDownURLType(downUrl);
		switch (urlType) {
		case DOWN_TYPE_ANTI_HIJACKING:// 抗劫持url
			allUrls = getMoreDownURLByLocallHost(antiHijackingHost, downUrl);
			break;
		case DOWN_TYPE_DOWN: // 短地址
		case DOWN_TYPE_SOURCE: // 源站
		case DOWN_TYPE_CDN: // cdn
		case DOWN_TYPE_UNKNOWN:
			allUrls = new String[] { downUrl };
			break;
		case DOWN_TYPE_NORMAL_HTTP: // 正常http地址

			allUrls = getMoreDownURLByLocallHost(normalHttpHost, downUrl);

			break;
		case DOWN_TYPE_NORMAL_HTTPS:// 正常https地址

			allUrls = getMoreDownURLByLocallHost(normalHttpsHost, downUrl);
			break;
		default:
			allUrls = new String[] { downUrl };
		}

		return allUrls;
	}// end getDownURL

	/**
	 * 获取传入 downurl 的下载类别
	 * 
	 * @param downUrl
	 * @return
	 */
	public int getDownURLType(String downUrl) {
		if (isContains(normalHttpHost, downUrl)) { // 正常http
			return DOWN_TYPE_NORMAL_HTTP;
		} else if (isContains(normalHttpsHost, downUrl, "https://")) {// 正常https
			return DOWN_TYPE_NORMAL_HTTPS;
		} else if (isContains(sourceHost, downUrl)) { // 源站
			return DOWN_TYPE_SOURCE;
		} else if (isContains(cdnHost, downUrl)) { // cdn
			return DOWN_TYPE_CDN;
		} else if (isContains(antiHijackingHost, downUrl)) {// 抗劫持url
			return DOWN_TYPE_ANTI_HIJACKING;
		} else if (isContains(shortDownHost, downUrl)) {// 短地址
			return DOWN_TYPE_DOWN;
		} else {
			return DOWN_TYPE_UNKNOWN;
		}

	}// end getDownURLType

	/**
	 * 下载用的httpURLConnection
	 * 
	 * @return
	 * @throws IOException
	 */
	public HttpURLConnection getHttpURLConnection() throws DownException,
			IOException {
		// On rejection the DownException propagates before isMultiThread is updated, so it keeps
		// its earlier value.
		HttpURLConnection httpConn = getDownHttpURLConnection(downBean);
		isMultiThread = checkConnMultiThread(httpConn, downBean);
		return httpConn;
	}// end getHttpURLConnection

	public int getRequestDownType(DownBean downBean) {
		// Uses the current link, which restLink or checkHijacked may have rewritten, not the
		// after-jump link.
		return getDownURLType(downBean.getLink());
	}// end getRequestDownType

	public boolean isMultiThread() {
		return isMultiThread;
	}// end isMultiThread

	public void setListener(ListenerManager listener) {
		this.listener = listener;
	}// end setListener

	public void setMultiThread(boolean isMultiThread) {
		this.isMultiThread = isMultiThread;
	}// end setMultiThread

}// end class
