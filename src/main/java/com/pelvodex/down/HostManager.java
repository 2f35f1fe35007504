/*
 * Builds the candidate host lists for a download according to the DownBean's data type. The
 * constructor first fills a static list of anti-hijacking servers from a remote JSON list, reusing
 * it once it is non-empty. It then picks fixed host arrays: type "1" gets all six kinds, while
 * type "2" gets plain HTTP and short-link hosts only. Getters return the arrays directly, and null
 * means that kind is not offered for the type.
 */
package com.pelvodex.down;

import com.pelvodex.ApiConfig;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.util.HTTPTools;
import com.pelvodex.down.util.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主机管理器
 * 
 */
public class HostManager
{

    public String[]        normalHttpHost   = null;
    public String[]        normalHttpsHost  = null;
    public String[]        cdnHost          = null;
    public String[]        sourceHost       = null;
    public String[]        shortDownHost    = null;
    public String[]        antiHijackingHost= null;
    /** 从介绍服务器端拿到的抗劫持服务器ip地址 **/
    public static String[] serviceIpList;

    private void logMessage( String msg )
    {
        LogManager.L(msg);
    }

    private void logException( Throwable t )
    {
        LogManager.L(t);
    }

    public HostManager( DownBean downBean ) throws DownException
    {
        // The order matters: initConfiguration reads serviceIpList, so the fetch must run first
        // for a type "1" task to use the fetched servers.
        updateService();
        initConfiguration(downBean);
    }

    private void initConfiguration( DownBean downBean ) throws DownException
    {
        if( downBean.getDataType().equals("1") ){
            // 普通Http下载地址
            normalHttpHost = new String[]{
                    "http://apk.downhost.example",
                    "http://apka.downhost.example",
                    "http://apkb.downhost.example",
                    "http://apkc.downhost.example",
                    "http://apkd.downhost.example" };
            // 普通Https下载地址
            normalHttpsHost = new String[]{
                    "https://apk.downhost.example",
                    "https://apka.downhost.example",
                    "https://apkb.downhost.example",
                    "https://apkc.downhost.example",
                    "https://apkd.downhost.example" };

            // 原数据下载地址
            sourceHost = new String[]{
                    "http://apke.downhost.example" };
            // 短下载地址
            shortDownHost = new String[]{
                    "http://down.downhost.example" };
            // 抗劫持ip下载地址
            if( serviceIpList != null && serviceIpList.length>0 ){
            	// The fetched list is assigned by reference, so every type "1" manager shares the
            	// same array. The fixed fallback addresses are used only when nothing has been
            	// fetched.
            	antiHijackingHost = serviceIpList;
            }
            else{
            	antiHijackingHost = new String[]{
                        "http://203.0.113.165", "http://203.0.113.167" };
            }
       
            // CDN下载地址
            cdnHost = new String[]{
                    "http://apkegg.downhost.example",
                    "http://apku.downhost.example" };
        }
        else if( downBean.getDataType().equals("2") ){
            // 普通Http下载地址
            normalHttpHost = new String[]{
                    "http://mpka.downhost.example",
                    "http://mpkb.downhost.example" };
            // 短下载地址
            shortDownHost = new String[]{
                    "http://down.downhost.example" };
            // 抗劫持ip下载地址
            antiHijackingHost = normalHttpHost;
            // 置空
            normalHttpsHost = null;
            // Kinds not offered for type "2" stay null, and the anti-hijacking list above is the
            // same array as the plain HTTP list.
            sourceHost = null;
            cdnHost = null;
        }
        else{
            // Any data type other than "1" or "2" aborts construction with DownException code 8.
            throw new DownException(8,
                    "downBean dataType 属于未定义的类型");
        }

    }

    /**
     * 更新下载服务器列表
     */
    private void updateService(){
    	// Skips the network call once a non-empty list is cached. A failed or empty fetch leaves
    	// the field untouched, so the next HostManager tries again.
    	if(serviceIpList !=null && serviceIpList.length >0 ){
    		return;
    	}
    	
        String ipList_url = ApiConfig.IPLIST_URL;
        
        try{
        	//从指定的url提取出抗劫持服务器列表信息
            String result = HTTPTools.getInstance().sendGetRegData(ipList_url);
            logMessage("开始更新服务器端ip下载列表:"+(result == null ? 0 : result.length()));
            //将数据解析json
            JSONObject jsonObj = new JSONObject(result);
            JSONArray array = jsonObj.getJSONArray("iplist");
            // The response is read as an object whose "iplist" array holds bare host strings. An
            // empty array keeps the current list, and any request or parse failure is logged and
            // swallowed so construction continues with the fallback hosts.
            if( array.length()>0 ){
            	
            	int len = array.length();
            	String[] arrays = new String[len];
            	for( int i =0;i<len;i++){
            		arrays[i] = "http://"+array.getString(i);
            		logMessage( "更新服务器ip下载列表:"  + arrays[i] );
            	}
            	// The whole array is filled before it is assigned, so the static field never holds
            	// a partly built list.
            	serviceIpList = arrays;            	
            }
        }catch( Exception e ){
            logException(e);
        }
    }
    
    public String[] getAntiHijackingHost(){
        return antiHijackingHost;
    }

    public String[] getCdnHost()
    {
        return cdnHost;
    }

    public String[] getNormalHttpHost()
    {
        return normalHttpHost;
    }

    public String[] getNormalHttpsHost()
    {
        return normalHttpsHost;
    }

    public String[] getShortDownHost()
    {
        return shortDownHost;
    }

    public String[] getSourceHost()
    {
        return sourceHost;
    }

}
