package de.th.mooncalcorg;

/**
 * One entry of the settings grid: the tile source's name and the name of its drawable, which
 * CustomAdapter looks up with getIdentifier.
 */
public class ItemObject
{
	private final String content;
	private final String imageResource;

	public ItemObject(String content, String imageResource)
	{
		this.content = content;
		this.imageResource = imageResource;
	}

	public String getContent()					{return this.content;}

	public String getImageResource()			{return this.imageResource;}
}
