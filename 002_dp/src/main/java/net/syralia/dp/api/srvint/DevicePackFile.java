/*
 * Reads a device pack in CSV form and checks its layout during construction, so any instance that
 * gets built already holds parsed fields. Each constructor parses the input into a CSV object and
 * then calls validate. That method walks the lines in fixed order: a header naming DeviceRange or
 * DeviceList plus a Version, then DeviceType, then offeringName, then either RangeStart and
 * RangeEnd or a DeviceListBegin block. The getters only return what validate stored, and a
 * mismatched layout makes the constructor throw a RuntimeException.
 */
package net.syralia.dp.api.srvint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.syralia.util.CSV;

public class DevicePackFile
{
	/**
	 * Holds the parsed lines, which validate reads by index through getLine.
	 */
	private CSV csvobj = null;
	
	private boolean deviceRange;
	
	private String version;
	
	private String deviceType;
	
	private String deviceArchitecture = DEF_DEVICE_ARCH;
	
	private String offeringName;
	
	private String rangeStart;
	
	private String rangeEnd;
	
	/**
	 * Filled only for a DeviceList pack, with the cells of the lines between the begin and end
	 * markers.
	 */
	private ArrayList deviceList = new ArrayList();
	
	/**
	 * Matched case-sensitively with startsWith against the third header cell, while the other keys
	 * are compared ignoring case.
	 */
	private static final String VERSION = "Version";
	
	private static final String DEVICE_RANGE = "DeviceRange";
	
	private static final String DEVICE_LIST = "DeviceList";
	
	private static final String BRAND_NAME = "offeringName";
	
	private static final String DEVICE_TYPE = "DeviceType";
	
	private static final String DEVICE_ARCH = "DeviceArchitecture";
	
	private static final String DEF_DEVICE_ARCH = "unknown";
	
	private static final String DEVICE_LIST_BEGIN = "DeviceListBegin";
	
	private static final String DEVICE_LIST_END = "DeviceListEnd";
	
	private static final String RANGE_START = "RangeStart";
	
	private static final String RANGE_END = "RangeEnd";
	
	public DevicePackFile(String filename)
	throws IOException
	{
		this(new File(filename));
	}
	
	public DevicePackFile(File fileobj)
	throws IOException
	{
		// The stream opened here is closed once it has been parsed.
		InputStream instream = new FileInputStream(fileobj);
		try
		{
			this.csvobj = new CSV();
			this.csvobj.parse(instream);
		}
		finally
		{
			instream.close();
		}
		
		// Runs only after the stream is closed; a parse failure skips it and propagates out of the
		// constructor.
		validate();
	}
	
	/**
	 * Leaves the stream open, so the caller owns it and must close it.
	 */
	public DevicePackFile(InputStream instream)
	throws IOException
	{
		this.csvobj = new CSV();
		this.csvobj.parse(instream);
		
		validate();
	}
	
	public boolean containsDeviceRange()
	{
		return this.deviceRange;
	}
	
	public String getVersion()
	{
		return this.version;
	}
	
	public String getDeviceArchitecture()
	{
		return this.deviceArchitecture;
	}
	
	public String getDeviceType()
	{
		return this.deviceType;
	}
	
	public String getOfferingName()
	{
		return this.offeringName;
	}
	
	public String getRangeStart()
	{
		return this.rangeStart;
	}
	
	public String getRangeEnd()
	{
		return this.rangeEnd;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changes made by a caller alter this object.
	 */
	public List getDeviceList()
	{
		return this.deviceList;
	}
	
	public String toString()
	{
		// The label reuses the marker constants, so a range pack prints DeviceRange.
		String rv = "DevicePackFile for " + (this.deviceRange ? DEVICE_RANGE : DEVICE_LIST) + ", " +
			"version = " + this.version + ", " +
			"deviceType = " + this.deviceType + ", " + 
			"deviceArchitecture = " + this.deviceArchitecture + ", " +
			"offeringName = " + this.offeringName;
		
		if ( this.deviceRange )
		{
			rv += ", rangeStart = " + this.rangeStart + ", " +
				"rangeEnd = " + this.rangeEnd;
		}
		
		return rv;
	}
	
	/**
	 * Reads line i and advances i once per expected line, and each later block runs only while err
	 * is false. For example, a pack with header cells x, DeviceRange, Version 2, then DeviceType
	 * t, then offeringName o, then RangeStart a and RangeEnd b gives deviceRange true, version 2
	 * and the range a to b.
	 */
	private void validate()
	{
		boolean err = false;
		
		List line = null;
		String val = null;
		int i = 0;
		
		line = this.csvobj.getLine(i);
		
		// Only checks that the first header cell is present; its value is not compared.
		if ( (val = (String)line.get(0)) != null )
		{
			val = (String)line.get(1);
			if ( val != null && val.equalsIgnoreCase(DEVICE_RANGE) )
			{
				this.deviceRange = true;
			}
			else if ( val != null && val.equalsIgnoreCase(DEVICE_LIST) )
			{
				this.deviceRange = false;
			}
			else
			{
				err = true;
			}
			
			val = (String)line.get(2);
			if ( val != null && val.startsWith(VERSION) )
			{
				// Drops the prefix and trims, so Version 1.4 yields 1.4.
				this.version = val.substring(VERSION.length()).
					trim();
			}
			else
			{
				err = true;
			}
		}
		else
		{
			err = true;
		}
		
		// Advances even after an error, which is harmless because every later block checks err
		// first.
		i++;
		if ( !err )
		{
			// next line contains the device type
			
			line = this.csvobj.getLine(i);

			val = (String)line.get(0);
			if ( val != null && val.equalsIgnoreCase(DEVICE_TYPE) )
			{
				this.deviceType = (String)line.get(1);
				if ( this.deviceType == null )
				{
					err = true;
				}
				else
				{
					this.deviceType = this.deviceType.trim();
				}
			}
			else
			{
				err = true;
			}
		}
		
		i++;
		if ( !err )
		{
			// next line contains the brand name
			
			line = this.csvobj.getLine(i);
			
			val = (String)line.get(0);
			if ( val != null && val.equalsIgnoreCase(BRAND_NAME) )
			{
				this.offeringName = (String)line.get(1);
				if ( this.offeringName == null )
				{
					err = true;
				}
				else
				{
					this.offeringName = this.offeringName.trim();
				}
			}
			else
			{
				err = true;
			}
		}
		
		if ( !err )
		{
			// In a range pack, the fourth and fifth CSV lines must be RangeStart and RangeEnd.
			if ( this.deviceRange )
			{
				// at this point we need to get the range
				
				i++;
				line = this.csvobj.getLine(i);
				
				val = (String)line.get(0);
				if ( val != null && val.equalsIgnoreCase(RANGE_START) )
				{
					this.rangeStart = (String)line.get(1);
					if ( this.rangeStart == null )
					{
						err = true;
					}
					else
					{
						this.rangeStart = this.rangeStart.trim();
					}
				}
				else
				{
					err = true;
				}
				
				// RangeEnd is still read after a failed RangeStart, and err stays true either way.
				i++;
				line = this.csvobj.getLine(i);
				
				val = (String)line.get(0);
				if ( val != null && val.equalsIgnoreCase(RANGE_END) )
				{
					this.rangeEnd = (String)line.get(1);
					if ( this.rangeEnd == null )
					{
						err = true;
					}
					else
					{
						this.rangeEnd = this.rangeEnd.trim();
					}
				}
				else
				{
					err = true;
				}
			}
		}
		
		if ( !err )
		{
			if ( !this.deviceRange )
			{
				// at this point we need to get the device list
				
				i++;
				line = this.csvobj.getLine(i);
				
				val = (String)line.get(0);
				if ( val != null && val.equalsIgnoreCase(DEVICE_LIST_BEGIN) )
				{
					// Stops at DeviceListEnd or after the last line; when the end marker is
					// absent, all remaining lines are collected.
					for ( i++ ; i < this.csvobj.getNumberOfLines(); i++ )
					{
						line = this.csvobj.getLine(i);
						
						val = (String)line.get(0);
						
						if ( val.equalsIgnoreCase(DEVICE_LIST_END) )
						{
							break;
						}
						else
						{
							// Adds every cell of the line, so a line with cells a and b
							// contributes two entries.
							this.deviceList.addAll(line);
						}
					}
				}
				else
				{
					err = true;
				}
			}
		}
		
		if ( err )
		{
			// Uses one message for every failure, without naming the line that did not match.
			throw new RuntimeException("Invalid Device Pack File format.");
		}
	}
}
