/*
 * Reports whether a package with exactly the given name is in PackageManager's
 * installed-applications list, stopping at the first match. Where package visibility filtering
 * applies, packages hidden from this app do not appear and yield false.
 */
package com.obvetor.cof.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class WxUtils {
	public static boolean isInstall(Context context,String str){
		boolean bool = false;
        //获取到包管理器  
        PackageManager mPackageManager = context.getPackageManager();  
        //获取到所有安装了的应用程序的信息  
        List<ApplicationInfo> mListPackageInfo = mPackageManager.getInstalledApplications(0); 
        for (ApplicationInfo applicationInfo : mListPackageInfo) { 
        	if(applicationInfo.packageName.equals(str)){
        		bool = true;
        		break;
        	}
		}	
		return bool;
	} 	
}
