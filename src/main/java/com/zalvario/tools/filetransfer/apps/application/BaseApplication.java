/*
 * Clears and recreates a "tomcat" folder under the run path, makes it the JVM temp directory, then
 * starts the web application; it also registers AppInterceptor for web requests.
 */
package com.zalvario.tools.filetransfer.apps.application;

import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.application.SignleWebApplication;
import com.zalvario.tools.filetransfer.common.interceptor.AppInterceptor;
import com.zalvario.tools.filetransfer.common.utils.GdFilePath;

import java.io.File;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 启动器基类
 */
public abstract class BaseApplication extends SignleWebApplication implements WebMvcConfigurer {

	protected static void run(Class<?> clazz ,String[] args) {
		//重建tomcat临时目录，并设为系统临时目录
		String tmp = GdFilePath.getRunPath() + "/tomcat";
		File tmpdir = new File(tmp);
		if (tmpdir.exists()) {
			FileUtil.deleteDir(tmpdir);
		}
		// mkdirs also creates any missing parent folders of the run path.
		tmpdir.mkdirs();
		// Set before SignleWebApplication.run, so the web server starts with the emptied directory
		// as its temp dir.
		System.setProperty("java.io.tmpdir", tmp);
		//启动应用
		SignleWebApplication.run(clazz, args);
		logger.info("SERVICE-STARTED");
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new AppInterceptor()).addPathPatterns("/file-transfer/**");
	}
	
}
