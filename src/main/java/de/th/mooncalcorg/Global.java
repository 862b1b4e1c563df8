/*
 * Keeps the app's shared in-memory state as fields of the Application subclass, so every activity
 * reaches the same values by casting getApplicationContext(). This class saves nothing itself:
 * values last only as long as the process and restart from the field initializers on each launch.
 * The fields cover the place name and its coordinates, NMEA position text and numbers, map zoom
 * and tile source, object height, a calendar, a counter used by the info screen, and several
 * flags. The getters and setters are plain and unsynchronized.
 */
package de.th.mooncalcorg;

import android.app.Application;

import java.util.Calendar;

public class Global extends Application
{
	/**
	 * The only flag that starts true; every other boolean starts false.
	 */
	private boolean isSwitcherHour = true;
	private boolean isTZstandort;
	private boolean IsAuswahlPLZ;
	private boolean vonMyStandort;
	private boolean isHoheGenauigkeit;
	private boolean isKarteSichtbar;
	private boolean isAutomatik;
	private boolean isGPSenabled;
	private boolean isNMEA;
	/**
	 * The String fields start empty rather than null, so callers can compare or concatenate them
	 * before anything is set.
	 */
	private String StandortName="";
	private String StandortNameGPS="";
	private String NmeaLat="";
	private String NmeaLon="";
	/**
	 * These numeric fields start at 0.0. Nothing here derives them from the NmeaLat and NmeaLon
	 * strings, so each form has to be set on its own.
	 */
	private double NmeaLatDbl;
	private double NmeaLonDbl;
	/**
	 * The place coordinates read 0.0 until a caller sets them.
	 */
	private double StandortLat;
	private double StandortLon;
	private int Objekthoehe=1;
	/**
	 * The default zoom lies inside the 2 to 19 range the listed tile sources accept.
	 */
	private int mapZoom=14;
	/**
	 * InfoActivity reads and increments this counter to decide whether to show its donation rows.
	 */
	private int mCount = 0;
	/**
	 * Captured once when the Application object is created and never refreshed here. The getter
	 * returns this same instance, so a caller that modifies it changes the shared value.
	 */
	private Calendar CalAktuell = Calendar.getInstance();
	/**
	 * Index into the list in MapTileSources, which has four entries, so valid values are 0 to 3.
	 */
	private int MapTileSource = 3;  // Esri_Street
	private int UTCLocaldiffMin=0;

	public boolean getIsSwitcherHour()					{return this.isSwitcherHour;}
	public void setIsSwitcherHour(boolean isSwitcherHour) {this.isSwitcherHour=isSwitcherHour;}

	public boolean getIsTZstandort()					{return this.isTZstandort;}
	public void setIsTZstandort(boolean isTZstandort)	{this.isTZstandort=isTZstandort;}

	public boolean getIsAuswahlPLZ()					{return this.IsAuswahlPLZ;}
	public void setIsAuswahlPLZ(boolean IsAuswahlPLZ)	{this.IsAuswahlPLZ=IsAuswahlPLZ;}
	
	public Calendar getCalAktuell()				{return this.CalAktuell;}
	public void setCalAktuell(Calendar CalAktuell)	{this.CalAktuell=CalAktuell;}

	public boolean getvonMyStandort()						{return this.vonMyStandort;}
	public void setvonMyStandort(boolean vonMyStandort)		{this.vonMyStandort=vonMyStandort;}
	
	public String getStandortNameGPS()					{return this.StandortNameGPS;}
	public void setStandortNameGPS(String StandortNameGPS){this.StandortNameGPS=StandortNameGPS;}

	public String getStandortName()					{return this.StandortName;}
	public void setStandortName(String StandortName){this.StandortName=StandortName;}

	public boolean getisHoheGenauigkeit()						{return this.isHoheGenauigkeit;}
	public void setisHoheGenauigkeit(boolean isHoheGenauigkeit)	{this.isHoheGenauigkeit=isHoheGenauigkeit;}

	public boolean getIsKarteSichtbar()						{return this.isKarteSichtbar;}
	public void setIsKarteSichtbar(boolean isKarteSichtbar)	{this.isKarteSichtbar=isKarteSichtbar;}

	public boolean getIsAutomatik()						{return this.isAutomatik;}
	public void setIsAutomatik(boolean isAutomatik)	{this.isAutomatik=isAutomatik;}

	public double getStandortLat()				{return this.StandortLat;}
	public void setStandortLat(double StandortLat)	{this.StandortLat=StandortLat;}
	
	public double getStandortLon()				{return this.StandortLon;}
	public void setStandortLon(double StandortLon)	{this.StandortLon=StandortLon;}

	public int getObjekthoehe()						{return this.Objekthoehe;}
	public void setObjekthoehe(int Objekthoehe)		{this.Objekthoehe=Objekthoehe;}
	
	public int getMapZoom()						{return this.mapZoom;}
	public void setMapZoom(int mapZoom)				{this.mapZoom = mapZoom;}
	
	public int getMCount()						{return this.mCount;}
	public void setMCount(int mCount)				{this.mCount = mCount;}

	public int getMapTileSource()						{return this.MapTileSource;}
	public void setMapTileSource(int MapTileSource)		{this.MapTileSource = MapTileSource;}

	public int getUTCLocaldiffMin()							{return this.UTCLocaldiffMin;}
	public void setUTCLocaldiffMin(int UTCLocaldiffMin)		{this.UTCLocaldiffMin = UTCLocaldiffMin;}
	
	public boolean getIsGPSenabled()							{return this.isGPSenabled;}
	public void setIsGPSenabled(boolean isGPSenabled)		{this.isGPSenabled=isGPSenabled;}

	public boolean getIsNmea()							{return this.isNMEA;}
	public void setIsNmea(boolean isNMEA)		{this.isNMEA=isNMEA;}
	
	public String getNmeaLat()							{return this.NmeaLat;}
	public void setNmeaLat(String NmeaLat)		{this.NmeaLat=NmeaLat;}

	public String getNmeaLon()							{return this.NmeaLon;}
	public void setNmeaLon(String NmeaLon)		{this.NmeaLon=NmeaLon;}
	
	public double getNmeaLatDbl()							{return this.NmeaLatDbl;}
	public void setNmeaLatDbl(double NmeaLatDbl)		{this.NmeaLatDbl=NmeaLatDbl;}
	
	public double getNmeaLonDbl()							{return this.NmeaLonDbl;}
	public void setNmeaLonDbl(Double NmeaLonDbl)		{this.NmeaLonDbl=NmeaLonDbl;}
}
