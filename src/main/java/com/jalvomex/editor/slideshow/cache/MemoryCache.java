/*
 * Keeps decoded bitmaps in memory under a byte budget and evicts the least recently used ones
 * first. A LinkedHashMap in access order gives the eviction order, while size tracks the bytes of
 * stored bitmaps. put adds an entry and then trims from the oldest end, recycling what it removes
 * and skipping keep keys. useCount tallies outstanding requests per key: markUsed raises it and
 * put clears it.
 */
package com.jalvomex.editor.slideshow.cache;

import android.graphics.Bitmap;

import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MemoryCache {
	private final String tag = "MemoryCache";
    /**
     * Access order means get moves an entry to the end, so iteration starts at the least recently
     * used entry. The map is synchronized because pool threads put entries while the UI thread
     * gets them.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private HashMap<String, Integer> useCount = new HashMap<String, Integer>();
    private long size=0;//current allocated size
    private long limit=1000000;//max memory in bytes
    private List<String> keepKeys;
 
    public MemoryCache(){
        //use a tenth of the max heap size, capped in setLimit
        clear();
        setLimit(Runtime.getRuntime().maxMemory()/10);
    }
 
    public void setLimit(long new_limit){
    	// For example, 480*320*4*30 = 18,432,000 bytes, room for thirty 4-byte-per-pixel bitmaps
    	// of the largest thumbnail size. A tenth of the heap is used instead when it is smaller.
    	int limitMemory = ImageLoader.maxWidth * ImageLoader.maxHeight * 4 * 30;
    	if (new_limit > limitMemory) {
    		limit = limitMemory;
		} else {
			limit = new_limit;
		}
    	
		SystemMemoryInfo.logMemory("MemoryCache setLimit:");
        Logger.logInfo(tag, "MemoryCache limitMemory: " + MathUtil.roundDouble(limit/1024.0/1024.0, 4, 4) + "MB");
    }
    
    /**
     * The first call sets the count to 1. Later calls add 1, or reset it to 1 when decode is true,
     * so three misses for "a0" give 3.
     */
    public void markUsed(String id, boolean decode) {
		try {
			if (!useCount.containsKey(id)) {
				useCount.put(id, 1);
			} else {
				if (decode)
					useCount.put(id, 1);
				else
					useCount.put(id, useCount.get(id) + 1);
			}
		} catch (NullPointerException e) {
		}
	}

	public void clearUsage(String id) {
		try {
			if (useCount.containsKey(id)) {
				useCount.remove(id);
			}
		} catch (NullPointerException e) {
		}
	}
	
    /**
     * containsKey does not change the access order; the following get does, moving the entry to
     * the most recent end.
     */
    public Bitmap get(String id){
    	Bitmap bitmap = null;
		try {
			if (!cache.containsKey(id))
				return null;
			bitmap = cache.get(id);
		} catch (NullPointerException e) {
		}
    	
        return bitmap;
    }
 
    public void put(String id, Bitmap bitmap){
    	Logger.logInfo(tag, "put id=" + id + " before size:" + MathUtil.roundDouble(size/1024.0/1024.0, 4, 4) + "MB");
    	SystemMemoryInfo.logMemory("MemoryCache put before:");
    	
		try {
			clearUsage(id);
			// An existing key keeps its old bitmap, and the new one is neither stored nor
			// recycled.
			if (cache.containsKey(id) || bitmap == null || bitmap.isRecycled())
				return;
			cache.put(id, bitmap);
			if (bitmap == null || bitmap.isRecycled())
				return;
			// A 120x120 bitmap at 4 bytes per pixel adds 480*120 = 57,600 bytes.
			size += sizeOf(bitmap);
			Logger.logInfo(tag, "put after size:" + MathUtil.roundDouble(size / 1024.0 / 1024.0, 4, 4) + "MB");
			trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		SystemMemoryInfo.logMemory("MemoryCache put after:");
    }
    
    private void trimToSize() 
	{
    	Logger.logInfo(tag, "checkSize size=" + MathUtil.roundDouble(size / 1024.0 / 1024.0, 4, 4) + "MB length="
				+ cache.size());
    	
		// Removes entries from the oldest end until size is at or below the limit. Keep keys are
		// skipped, so when only keep keys remain, size can stay above the limit, and the bitmap
		// just added goes only after all older non-kept entries.
		if (size > limit) {
			Iterator<Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
			while (iter.hasNext()) {
				Entry<String, Bitmap> entry = iter.next();
				
				if(keepKeys != null && keepKeys.contains(entry.getKey()))
					continue;
				
				Bitmap bitmap = entry.getValue();
				size -= sizeOf(bitmap);
				if (bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
					Logger.logInfo(tag, "checkSize bitmap recycle~");
				}
				iter.remove();
				if (size <= limit)
					break;
			}
			Logger.logInfo(tag, "checkSize Clean cache. New size " + cache.size());
		}
	}
 
    public void clear() {
    	Logger.logInfo(tag, "clear all~");

		SystemMemoryInfo.logMemory("MemoryCache clear before:");

		try {
			if (cache != null && cache.size() != 0) {
				for (Bitmap bitmap : cache.values()) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}

				cache.clear();
			}

			// Byte total and request counts reset together with the map, so size stays in step
			// with the stored bitmaps.
			size = 0;
			useCount.clear();
			System.gc();
		} catch (Exception e) {
			Logger.logError(tag, "清理内存出错 NullPointer");
			e.printStackTrace();
		}

		SystemMemoryInfo.logMemory("MemoryCache clear after:");
	}
    
    long sizeOf(Bitmap bitmap) {
    	long size = 0;
    	
    	if (bitmap == null) {
			return size;
		}
    	
    	// Byte size is rowBytes times height; a null bitmap counts as 0.
    	size = bitmap.getRowBytes() * bitmap.getHeight();
    	
        return size;
    }
    
    /**
     * Stored by reference, so later changes to the caller's list affect which entries trimToSize
     * skips.
     */
    public void setKeepKeys(List<String> keepKeys) {
		this.keepKeys = keepKeys;
	}
}
