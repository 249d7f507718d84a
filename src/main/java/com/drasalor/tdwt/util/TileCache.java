/*
 * Answers whether a tile file with a given name exists in the directory at Constant.TILE_PATH. It
 * creates that directory if it is absent. One eagerly built instance is shared, and it holds no
 * state.
 */
package com.drasalor.tdwt.util;

import com.drasalor.tdwt.constant.Constant;

import java.io.File;

public class TileCache {

	private static TileCache instance = new TileCache();
	
	private TileCache() {}
	
	public static TileCache getInstance(){
		return instance;
	}
	
	public boolean isTileExists(String tileName){
		return checkTileExists(tileName);
	}
	
	private boolean checkTileExists(String tileName){
		String cacheDir = getTileDir();
		if(new File(cacheDir, tileName).exists())
			return true;
		return false;
	}
	
	private String getTileDir(){
		File tileDir = new File(Constant.TILE_PATH);
		// Runs on every check, so the directory is recreated if it is removed while the app runs.
		if(!tileDir.exists())
			tileDir.mkdirs();
		return Constant.TILE_PATH;
	}
}
