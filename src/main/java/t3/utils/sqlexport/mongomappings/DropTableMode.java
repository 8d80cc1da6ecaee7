/*
 * Options for dropping existing tables. Each option carries the display text that toString returns
 * and that serves as its stored form.
 */
package t3.utils.sqlexport.mongomappings;

import com.google.common.base.Strings;

public enum DropTableMode
{
	
	NO_DROP("Do not drop"),
	
	
	DROP("Drop"),
	
	
	DROP_CASCADE("Drop and Cascade");

	private final String description;

	DropTableMode(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Looks up a mode by exact display text; null, empty or unmatched text returns null.
	 */
	public static DropTableMode fromDescription(String description)
	{
		if(!Strings.isNullOrEmpty(description))
		{
			for(DropTableMode mode : DropTableMode.values())
			{
				if(mode.description.equals(description))
				{
					return mode;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
