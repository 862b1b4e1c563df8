/*
 * Defines online map tile sources for osmdroid and exposes four of them through an ordered list.
 * Other screens store a position in that list as their tile-source index. Each source is an
 * XYTileSource with a name, a zoom range, 256-pixel tiles and base URLs. Sources whose servers use
 * a different URL layout override getTileURLString to build the address from the zoom, x and y
 * packed in osmdroid's tile index. A static block fills the list once when the class is first
 * used, and the getter returns that same list, so all callers share it.
 */
package de.th.mooncalcorg;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

class MapTileSources
{
	/**
	 * Relies on XYTileSource's default URL layout and spreads requests over three hosts. The
	 * policy allows at most 2 concurrent downloads, forbids bulk and preventive downloads, and
	 * requires a meaningful, normalized user agent.
	 */
	final static OnlineTileSourceBase MAPNIK =
			new XYTileSource("OSM-Mapnik", 2, 19, 256, ".png",
					new String[] { "https://a.tile.openstreetmap.org/",
								   "https://b.tile.openstreetmap.org/",
								   "https://c.tile.openstreetmap.org/" },
					"\u00a9 OpenStreetMap contributors",
					new TileSourcePolicy(
							2,
							TileSourcePolicy.FLAG_NO_BULK
									| TileSourcePolicy.FLAG_NO_PREVENTIVE
									| TileSourcePolicy.FLAG_USER_AGENT_MEANINGFUL
									| TileSourcePolicy.FLAG_USER_AGENT_NORMALIZED
					));
	
	final static OnlineTileSourceBase HUMANITARIAN =
			new XYTileSource("OSM-Humanitarian", 2, 19, 256, ".png",
					new String[] { "https://a.tile.openstreetmap.fr/hot/",
								   "https://b.tile.openstreetmap.fr/hot/",
								   "https://c.tile.openstreetmap.fr/hot/" },
					"\u00a9 OpenStreetMap contributors",
					new TileSourcePolicy(
							2,
							TileSourcePolicy.FLAG_NO_BULK
									| TileSourcePolicy.FLAG_NO_PREVENTIVE
									| TileSourcePolicy.FLAG_USER_AGENT_MEANINGFUL
									| TileSourcePolicy.FLAG_USER_AGENT_NORMALIZED
					));

	/**
	 * Builds zoom/x/y without a file extension, e.g. zoom 14, x 8800, y 5370 gives
	 * .../webmercator/14/8800/5370.
	 */
	final static OnlineTileSourceBase OpenMapSurfer = new XYTileSource("OSM-OpenMapSurfer Roads",
			2, 19, 256, ".png",
			new String[] { "https://maps.heigit.org/openmapsurfer/tiles/roads/webmercator" })
	{
		@Override
		public String getTileURLString(long pMapTileIndex)
		{
			return getBaseUrl()
					+ "/" + MapTileIndex.getZoom(pMapTileIndex)
					+ "/" + MapTileIndex.getX(pMapTileIndex)
					+ "/" + MapTileIndex.getY(pMapTileIndex);
		}
	};

	final static OnlineTileSourceBase EsriSatellit =
			new XYTileSource("Esri-Satellite", 2, 19, 256, ".png",
					new String[] { "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile" })
			{
				@Override
				public String getTileURLString(long pMapTileIndex)
				{
					// This layout puts y before x: zoom 14, x 8800, y 5370 gives
					// .../tile/14/5370/8800. The .png extension passed to the constructor does not
					// appear in the URL.
					return getBaseUrl()
							+ "/" + MapTileIndex.getZoom(pMapTileIndex)
							+ "/" + MapTileIndex.getY(pMapTileIndex)
							+ "/" + MapTileIndex.getX(pMapTileIndex);
				}
			};

	final static OnlineTileSourceBase EsriStreet =
			new XYTileSource("Esri-Street", 2, 19, 256, ".png",
					new String[] { "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile" })
			{
				@Override
				public String getTileURLString(long pMapTileIndex)
				{
					return getBaseUrl()
							+ "/" + MapTileIndex.getZoom(pMapTileIndex)
							+ "/" + MapTileIndex.getY(pMapTileIndex)
							+ "/" + MapTileIndex.getX(pMapTileIndex);
				}
			};

	final static OnlineTileSourceBase GoogleHybrid =     // Satellite and Labels
			new XYTileSource("GoogleMaps-Hybrid", 2, 20, 256, ".png",
					new String[] { "https://mts0.google.com",
								   "https://mts1.google.com",
								   "https://mts2.google.com",
								   "https://mts3.google.com" })
			{
				@Override
				public String getTileURLString(long pMapTileIndex)
				{
					// getBaseUrl picks one of the four hosts for each call. The tile comes from
					// query parameters, e.g. x 8800, y 5370, zoom 14 gives
					// .../vt/lyrs=y&x=8800&y=5370&z=14. The zoom range reaches 20, one above the
					// other sources.
					return getBaseUrl()
							+ "/vt/lyrs=y"
							+ "&x=" + MapTileIndex.getX(pMapTileIndex)
							+ "&y=" + MapTileIndex.getY(pMapTileIndex)
							+ "&z=" + MapTileIndex.getZoom(pMapTileIndex);
				}
			};

	final static OnlineTileSourceBase GoogleRoadmap =
			new XYTileSource("GoogleMaps-Roadmap", 2, 20, 256, ".png",
					new String[] { "https://mts0.google.com",
								   "https://mts1.google.com",
								   "https://mts2.google.com",
								   "https://mts3.google.com" })
			{
				@Override
				public String getTileURLString(long pMapTileIndex)
				{
					// Same query layout as the hybrid source, differing only in the lyrs value.
					return getBaseUrl()
							+ "/vt/lyrs=m"
							+ "&x=" + MapTileIndex.getX(pMapTileIndex)
							+ "&y=" + MapTileIndex.getY(pMapTileIndex)
							+ "&z=" + MapTileIndex.getZoom(pMapTileIndex);
				}
			};

	private static final List<ITileSource> mTileSources = new ArrayList<>();

	static
	{
		// Insertion order fixes each source's index at 0, 1, 2 and 3. The settings grid and
		// Global's default index both depend on this order.
		mTileSources.add(MAPNIK);
		mTileSources.add(HUMANITARIAN);
		mTileSources.add(EsriSatellit);
		mTileSources.add(EsriStreet);
	}

	public static List<ITileSource> getTileSources()
	{
		return mTileSources;
	}

	public static ITileSource getTileSource(final int index)
	{
		// Throws IndexOutOfBoundsException for any index outside 0 to 3, including negative ones.
		return mTileSources.get(index);
	}

	public static ITileSource getTileSourceByName(final String aName) throws IllegalArgumentException
	{
		for (ITileSource tileSource : mTileSources)
		{
			// An exact, case-sensitive match against the name given to the constructor, searched
			// only among the four listed sources, e.g. "Esri-Street" returns the entry at index 3.
			if (tileSource.name().equals(aName))
				return tileSource;
		}
		// Reached when no listed source has that name, which includes a null argument, since
		// equals(null) is false.
		throw new IllegalArgumentException("No such tile source: " + aName);
	}
}
