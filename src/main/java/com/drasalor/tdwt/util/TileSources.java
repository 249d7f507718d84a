/*
 * Defines osmdroid online tile sources: two tianditu layers, three Google layers and two
 * OpenCycleMap layers. osmdroid passes a packed tile index to getTileURLString. Each override
 * unpacks the column, row and zoom with MapTileIndex and appends them to a host taken from
 * getBaseUrl(). The constructor arguments are the source name, the minimum and maximum zoom, the
 * tile size in pixels, the file ending and the host list. All seven sources declare 1024-pixel
 * tiles.
 */
package com.drasalor.tdwt.util;

import android.util.Log;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

/**
 * Each constant is an anonymous subclass of XYTileSource that overrides getTileURLString(long) to build a tile request URL
 * from the packed tile value.
 */
public class TileSources
{
	
	//========================= 天地图、Google地图、OSM地图
	/**
	 * 天地图瓦片server, cia_w 图层
	 */
	public static final OnlineTileSourceBase TIANDITU_MAP = new XYTileSource(
			"tiandituMap", 3, 18, 1024, ".png",
			   new String[] { 
				   "http://t0.tianditu.com",
				   "http://t1.tianditu.com",
				   "http://t2.tianditu.com",
				   "http://t3.tianditu.com",
				   "http://t4.tianditu.com",
				   "http://t5.tianditu.com"
				   })
		{
			@Override
			public String getTileURLString(final long aTile)
			{
				// The URL starts from getBaseUrl(), followed by the DataServer query with layer cia_w. X
				// comes from getX, Y from getY and L from getZoom.
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append( "/DataServer?T=cia_w&X=" ) ;
				sb.append( MapTileIndex.getX(aTile) ) ;
				sb.append( "&Y=" ) ;
				sb.append( MapTileIndex.getY(aTile) ) ;
				sb.append( "&L=" ) ;
				sb.append( MapTileIndex.getZoom(aTile) ) ;
				return sb.toString();
			}
		};
	
	/**
	 * 天地图瓦片server, img_w 图层
	 */
	public static final OnlineTileSourceBase TIANDITU_STATE_MAP = new XYTileSource(
			"tiandituStateMap", 1, 18, 1024, ".png",
			   new String[] { 
				   "http://t0.tianditu.cn",
				   "http://t1.tianditu.cn",
				   "http://t2.tianditu.cn",
				   "http://t3.tianditu.cn",
				   "http://t4.tianditu.cn" 
				   })
		{
			// Same query layout as TIANDITU_MAP but with layer img_w, zoom from 1 and five hosts
			// on the .cn domain.
			@Override
			public String getTileURLString(final long aTile)
			{
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append( "/DataServer?T=img_w&X=" ) ;
				sb.append( MapTileIndex.getX(aTile) ) ;
				sb.append( "&Y=" ) ;
				sb.append( MapTileIndex.getY(aTile) ) ;
				sb.append( "&L=" ) ;
				sb.append( MapTileIndex.getZoom(aTile) ) ;
				return sb.toString();
			}
		};
		
	/**
	 * google 影像地图 
	 */
	public static final OnlineTileSourceBase GOOGLE_SATELLITE = new XYTileSource(
			"GoogleStatellite", 2, 19, 1024, ".png",
			   new String[] { 
				   "http://mt0.google.cn",
				   "http://mt1.google.cn",
				   "http://mt2.google.cn",
				   "http://mt3.google.cn"
				   })
		{
			@Override
			public String getTileURLString(final long aTile)
			{
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append( "/vt/lyrs=y&hl=zh-CN&gl=cn&scale=2&x=" ).append( MapTileIndex.getX(aTile) ).append( "&y=" ).append( MapTileIndex.getY(aTile) ).append( "&z=" ).append( MapTileIndex.getZoom(aTile));
				// Logged under the InfoMessage tag on every call, so one line is written per tile
				// URL built.
				Log.i("InfoMessage", sb.toString());
				return sb.toString();
			}
		};
	
	
	/**
	 * google 地形图 
	 */
	public static final OnlineTileSourceBase GOOGLE_TOPOGRAPHIC_MAP = new XYTileSource(
			"GoogleTopographicMap", 2, 19, 1024, ".png",
				new String[] { 
						"http://mt0.google.cn",
						"http://mt1.google.cn",
						"http://mt2.google.cn",
						"http://mt3.google.cn"
						})
		{
			// Same host list, zoom range 2 to 19 and parameter order as GOOGLE_SATELLITE, with
			// lyrs=t,r and no logging.
			@Override
			public String getTileURLString(final long aTile)
			{
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append( "/vt/lyrs=t,r&hl=zh-CN&gl=cn&scale=2&x=" ).append( MapTileIndex.getX(aTile) )
								.append( "&y=" ).append( MapTileIndex.getY(aTile) ).append( "&z=" ).append( MapTileIndex.getZoom(aTile)).toString();
				return sb.toString();
			}
		};
		
		
	/**
	 * google 实时路况地图
	 */
	public static final OnlineTileSourceBase GOOGLE_TRAFFIC_MAP = new XYTileSource(
			"GoogleTrafficMap", 2, 19, 1024, ".png",
				new String[] { 
						"http://mt0.google.cn",
						"http://mt1.google.cn",
						"http://mt2.google.cn",
						"http://mt3.google.cn"
						})
		{
			// Same layout again, with lyrs=m,traffic selecting the layer.
			@Override
			public String getTileURLString(final long aTile)
			{
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append( "/vt/lyrs=m,traffic&hl=zh-CN&gl=cn&scale=2&x=" ).append( MapTileIndex.getX(aTile))
								.append( "&y=" ).append( MapTileIndex.getY(aTile) ).append( "&z=" ).append( MapTileIndex.getZoom(aTile)).toString();
				return sb.toString();
			}
		};
		
	//========================= OCM瓦片server
	/**
	* OCM瓦片server 
	*/
	public static final OnlineTileSourceBase CYCLE_MAP = new XYTileSource(
			"CycleMap", 0, 17, 1024, ".png",
			   new String[] { 
				   "http://a.tile.opencyclemap.org",
				   "http://b.tile.opencyclemap.org",
				   "http://c.tile.opencyclemap.org" })
		{
			@Override
			public String getTileURLString(final long aTile)
			{
				// Path order here is zoom/x/y. The query-string sources put the zoom last, as L or
				// z.
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append("/cycle/");
				sb.append(MapTileIndex.getZoom(aTile));
				sb.append('/');
				sb.append(MapTileIndex.getX(aTile));
				sb.append('/');
				sb.append(MapTileIndex.getY(aTile));
				// The ending is written here directly, so changing the ".png" constructor argument
				// does not alter this URL.
				sb.append(".png");
				return sb.toString();
			}
		};
	
	/**
	* OCM瓦片server 
	* 等高线地图
	*/
	public static final OnlineTileSourceBase OCM_LANDSCAPE_TOPOGRAPHIC_MAP = new XYTileSource(
			"OCMLandscapeTopographicMap", 0, 19, 1024, ".png",
				new String[] { 
						"http://a.tile3.opencyclemap.org",
						"http://b.tile3.opencyclemap.org",
						"http://c.tile3.opencyclemap.org" })
		{
			// Same zoom/x/y path layout as CYCLE_MAP, under /landscape/ on the tile3 hosts, with
			// zoom allowed up to 19.
			@Override
			public String getTileURLString(final long aTile)
			{
				final StringBuilder sb = new StringBuilder(this.getBaseUrl());
				sb.append("/landscape/");
				sb.append(MapTileIndex.getZoom(aTile));
				sb.append('/');
				sb.append(MapTileIndex.getX(aTile));
				sb.append('/');
				sb.append(MapTileIndex.getY(aTile));
				sb.append(".png");
				return sb.toString();
			}
		};
}
