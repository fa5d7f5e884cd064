/*
 * Lets other code reach the Application to load a native library by name.
 */
package com.velmenex.mobile;

/**
 * Implemented by the app's Application, which loads the native libraries of the SDKs.
 */
public interface IMainApplication {
	void LoadNativeModule(String name);
}
