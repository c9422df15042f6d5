/*
 * Reports free and total bytes of the data partition by multiplying StatFs block counts by the
 * block size.
 */
package org.cocos2dx.cpp;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内存工具类
 */
public class InternalMemoryUtils {
	/** 
	 * @方法功能描述: 获取手机内部剩余存储空间
	 * @返回值: long 返回剩余内存字节数
	 */ 
	public static long getAvailableInternalMemorySize() { 
	File path = Environment.getDataDirectory(); 
	StatFs stat = new StatFs(path.getPath()); 
	long blockSize = stat.getBlockSize(); 
	long availableBlocks = stat.getAvailableBlocks(); 
	// Both factors are longs, so the product is computed in long: 1,000,000 blocks of 4096 bytes
	// give 4,096,000,000 without int overflow.
	return availableBlocks * blockSize; 
	} 
	/** 
	 * @方法功能描述: 获取手机内部总的存储空间
	 * @返回值: long 返回总内存字节数
	 */ 
	public static long getTotalInternalMemorySize() { 
	File path = Environment.getDataDirectory(); 
	StatFs stat = new StatFs(path.getPath()); 
	long blockSize = stat.getBlockSize(); 
	long totalBlocks = stat.getBlockCount(); 
	return totalBlocks * blockSize; 

	} 
}
