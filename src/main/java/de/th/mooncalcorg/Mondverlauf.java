/*
 * Computes, for one date, time zone offset and observer position, the Sun's and Moon's horizon
 * positions, their rise, transit and set times as HH:MM text, the Moon's lit fraction, phase name,
 * age, declination, distance and bright-limb angle, and the next new and full moon. Two
 * calculation paths are used. The first is a compact series on Julian days, running SunPosition →
 * MoonPosition → RiseSet → SunRise/MoonRise. The second is a longer periodic-term series on
 * millisecond timestamps, turned into Julian seconds by JDE and into centuries by meeusT.
 * getMoonPosition is the only public entry: call it first, then read the package-visible result
 * fields. The scratch object limb is overwritten by the nutation and right-ascension helpers, so
 * each result must be copied out right after the call that produced it.
 */
package de.th.mooncalcorg;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Sonne und Mondphase entsprechend dem angegebenen Datum
 *
 */

class Mondverlauf {

	/**
	 * Read only in MoonPosition, to load the phase names from the string-array resource
	 * R.array.moon_phases.
	 */
	private Context context;

	double MoonFraction; /* beleuchteter Anteil des Mondes 0-1 */
	double MoonAltitude; /* Mondhöhe über Horizont im Bogenmaß */
	double MoonAzimuth; /* Mondazimut im Bogenmaß */
	double MoonAlterDay; /* Mondalter in Tagen */
	double MoonAlterGrad; /* Mondalter in Grad */
	double nextNewMoon; /* Zeitpunkt (ms) des nächsten Neumondes */
	double nextFullMoon; /* Zeitpunkt (ms) des nächsten Vollmondes */
	/**
	 * Moon declination in degrees, rounded to three decimals; after MoonPosition it holds the
	 * topocentric value.
	 */
	double MoonDeklination;

	double SunAltitude; /* Sonnenhöhe über Horizont im Bogenmaß */
	double SunAzimuth; /* Sonnenazimut im Bogenmaß */
	/**
	 * In degrees, set as 360 minus the wrapped limb angle, so it lies in (0, 360].
	 */
	double ClockwiseLimb; // Aufrichtungswinkel
	double PhaseAge; // Mondphasenalter im Bogenmaß
	double Phase0to1; // Mondphasenalter in 0..1
	/**
	 * Truncated to whole metres from moonDistance; the expected values of about 3.6e8 to 4.1e8 fit
	 * in an int.
	 */
	int MoonDistance; // Erdentfernung des Mondes in Metern

	/**
	 * One entry of R.array.moon_phases. The indices used run from 0 to 8, so that array needs at
	 * least nine entries.
	 */
	String MoonPhase;
	/**
	 * Julian centuries since J2000.0 for the computed instant, including the fixed 72 s offset
	 * that JDE adds.
	 */
	double MeeusT;
	/* Mond Ereignisse in Uhrzeit im Format HH:MM */
	String MoonAufgang;
	String MoonUntergang;
	String MoonKulmination;

	/* Sonnen Ereignisse in Uhrzeit im Format HH:MM */
	String SunAufgang;
	String SunUntergang;
	String SunKulmination;

	/**
	 * Multiplying radians by RAD gives degrees; multiplying degrees by DEG gives radians.
	 */
	private static final double pi = 3.1415926535897931;
	private static final double RAD = 180.0 / pi;
	private static final double DEG = pi / 180.0;

	/**
	 * Shared scratch result. highAccuracyNutation and moonApparentRADecl write into whichever
	 * object it currently refers to and return that same object, so a caller holding a reference
	 * sees its values change on the next call.
	 */
	private MoonLimb limb = new MoonLimb();

	private double degree = DEG;

	private String undef = "undef";

	/**
	 * Time units below are in seconds. The millisecond timestamps in the high-precision path are
	 * matched to them by factors of 1000, for example lunarmonth * 1000 is one synodic month in
	 * ms.
	 */
	private double juliancentury = 3155760000.0; // Sekunden
	private double days = 86400.0; // Sekunden
	private double day = 86400.0; // Sekunden
	private double hour = 3600.0; // Sekunden
	private double hours = 3600.0; // Sekunden
	private double minutes = 60.0; // Sekunden
	private double year = 31556925.9746784; // Sekunden
	/**
	 * Same value as DEG; the high-precision series multiply degree values by it.
	 */
	private double degrees = DEG; // Grad (fuer Berechnungen in Bogenmaß umzurechnen)
	private double circle = 2 * pi; // Bogenmaß
	private double au = 149597870700.0; // Meter
	private double earthradius_equatorial = 6378137.0; // Meter (wgs84)
	private double sunradius = 696342000.0; // Meter
	private double arcmin = 0.0002908882086657216; // Bogenmaß
	private double arcsec = 4.84813681109536e-06; // Bogenmaß
	/**
	 * One mean synodic month in seconds, about 29.53 days; used to step searches forward or back
	 * by one lunation.
	 */
	private double lunarmonth = 2551439.9952; // Sekunden



	/**
	 * No computation happens here; all work is done in getMoonPosition.
	 */
	public Mondverlauf(Context context) {
		this.context = context;
	}

	/**
	 * Liefert den ganzen Anteil eines Wertes (Ganzzahl)
	 * 
	 * @param x
	 *            der Wert
	 * @return der ganze Anteil
	 */
	private double Int(double x) {
		// Truncates toward zero, not toward minus infinity: 2.7 gives 2 and -2.7 gives -2. The int
		// cast saturates for magnitudes beyond the int range.
		return (int) (x < 0 ? Math.ceil(x) : Math.floor(x));
	}

	/**
	 * Liefert den Nachkommaanteil eines Wertes
	 * 
	 * @param x
	 *            der Wert
	 * @return der Nachkommaanteil
	 */
	private double frac(double x) {
		// Always in [0, 1), also for negatives: frac(-0.25) = 0.75.
		return x - Math.floor(x);
	}

	private double Mod(double x, double y) {
		// Floored modulo whose result takes the sign of y, so Mod(-30, 24) = 18 where Java's %
		// would give -30. A y of 0 yields NaN.
		return x - Math.floor(x / y) * y;
	}

	private double Mod2Pi(double x) {
		// Wraps any angle into [0, 2π).
		return Mod(x, 2 * pi);
	}

	/**
	 * Rounds half up to n decimals through Math.round, e.g. round1000(12.34567) = 12.346. The
	 * result is a double, so it may print with binary noise.
	 */
	private double round100000(double x) {
		return Math.round(x * 100000) / 100000.0;
	}

	private double round10000(double x) {
		return Math.round(x * 10000) / 10000.0;
	}

	private double round1000(double x) {
		return Math.round(x * 1000) / 1000.0;
	}

	private double round100(double x) {
		return Math.round(x * 100) / 100.0;
	}

	private double round10(double x) {
		return Math.round(x * 10) / 10.0;
	}

	/**
	 * Formats decimal hours; exactly 0 and NaN (a body above or below the horizon all day) are
	 * read as "no event". Example: 13.25 gives minutes 15, so "13:15". For 7.999 the minutes are
	 * 59.94; that is at least 59.5, so the hour becomes 8 and the minutes -0.06, which rounds to
	 * 0, giving "08:00".
	 */
	private String HHMM(double d) {
		if (d == 0 || Double.isNaN(d))
			return "--";
		double dMin = frac(d) * 60.0;
		double dHour = (int) d;
		// Carry before rounding, so that 59.5 to 59.99 minutes never prints as ":60".
		if (dMin >= 59.5) {
			dHour++;
			dMin = dMin - 60.0;
		}
		dMin = Math.round(dMin);
		String str = "";
		if (dHour < 10) {
			str += "0" + (int) dHour;
		} else {
			str += "" + (int) dHour;
		}
		str += ":";
		if (dMin < 10) {
			str += "0";
		}
		str += (int)dMin;
		return str;
	}

	/**
	 * Input is an ecliptic longitude in radians from a Mod2Pi result, so floor(deg/30) stays in
	 * 0..11. Example: 45° gives index 1, "Stier". An input of 2π or more would index past the
	 * array.
	 */
	private String Sign(double a) // liefert das Tierkreiszeichen zur ekliptikalen Länge
	{
		String[] signs = { "Widder", "Stier", "Zwillinge", "Krebs", "L\u00f6we",
				"Jungfrau", "Waage", "Skorpion", "Sch\u00fctze", "Steinbock",
				"Wassermann", "Fische" };
		a = Math.floor(a * RAD / 30.0);
		return signs[(int) a];
	}

	/**
	 * Splits jd into 0h UT of its date (jd values end in .5) and the UT hours since then. It
	 * evaluates the sidereal time polynomial for 0h and adds the hours at the sidereal rate.
	 * Example: jd 2451545.0 gives H = 12 and T = -0.5/36525; the result is 6.6974 - 0.0329 +
	 * 12.0329 ≈ 18.697 h.
	 */
	private double GMST(double jd) // Berechnet die Greenwich Sternzeit zu jd in Stunden
	{
		double H, dResult;
		H = jd - 0.5;
		H = frac(H);
		H = H * 24;
		jd = Math.floor(jd - 0.5) + 0.5;
		double T = (jd - 2451545.0) / 36525.0;
		dResult = 6.697374558
				+ (2400.051336 * T)
				+ (0.000025862 * T * T)
				+ (H * 1.002737909);
		dResult = Mod(dResult, 24.0);
		return dResult;
	}

	/**
	 * Inverse of GMST for the day containing jd. It subtracts the sidereal time at 0h and scales
	 * sidereal hours to solar hours. The difference is not wrapped, so results can be negative or
	 * above 24; SunRise and MoonRise test that range before wrapping.
	 */
	private double GMST2UT(double jd, double gmstValue) // gmst = Sternzeit, jd Zeitpunkt
	{
		double T, Tu, dResult;
		Tu = Math.floor(jd - 0.5) + 0.5;
		T = (Tu - 2451545.0) / 36525.0;
		dResult = (gmstValue - Mod(6.697374558 + (2400.051336 * T)
				+ (0.000025862 * T * T), 24));
		return dResult * 0.9972695663;
	}

	/**
	 * Longitude in radians, east positive, is turned into hours via RAD/15; e.g. 15° east adds 1
	 * h.
	 */
	private double GMST2LMST(double gmstValue, double longitude) {
		return Mod(gmstValue + longitude * RAD / 15, 24.0);
	}

	/**
	 * The input object itself receives ra and dec and is returned, so the caller's Coor is changed
	 * in place.
	 */
	private Coor Ecl2Equ(Coor position, double jd) // Umrechnung Ekliptikal in Äquatorial
	{
		double T, e, eps;
		T = (jd - 2451545.0) / 36525.0; // Epoche 2451545.0 (2000 Jan. 1.5 )
		// Obliquity correction in arcseconds as a cubic in T; the next line adds it to the J2000
		// value in degrees.
		eps = -46.815 * T - 0.0006 * T * T + 0.00181 * T * T * T;
		eps = 23.439291666666666 + eps / 3600.0;
		eps = eps * DEG;
		double cosEPS = Math.cos(eps);
		double sinEPS = Math.sin(eps);
		double sinLon = Math.sin(position.lon);
		double z = Math.cos(position.lon);
		double y = sinLon * cosEPS - Math.tan(position.lat) * sinEPS;
		e = Math.atan2(y, z);
		position.ra = Mod2Pi(e);
		position.dec = Math.asin(Math.sin(position.lat) * cosEPS
				+ Math.cos(position.lat) * sinEPS * sinLon);
		return position;
	}

	/**
	 * Hour angle = siderealTime - ra, in radians. X, Y and Z are the horizon-frame components, and
	 * atan2(X, Y) measures azimuth from north. Like Ecl2Equ, this writes into and returns the
	 * object it was given.
	 */
	private Coor Equ2Altaz(Coor position, double jd, double latitude,
			double siderealTime) // Winkel im Bogenmaß; Rückgabe: .alt .azimuth
	{
		double X, Y, Z, H;
		double cosDec = Math.cos(position.dec);
		double sinDec = Math.sin(position.dec);
		double cosH = Math.cos(siderealTime - position.ra);
		double sinH = Math.sin(siderealTime - position.ra);
		double cosLat = Math.cos(latitude);
		double sinLat = Math.sin(latitude);
		X = -cosDec * sinH;
		Y = sinDec * cosLat - cosDec * cosH * sinLat;
		Z = sinDec * sinLat + cosDec * cosH * cosLat;
		H = Math.atan2(X, Y);
		H = Mod2Pi(H);
		// After Mod2Pi this subtraction moves the azimuth into roughly -π..π, giving the shifted
		// azimuth noted below.
		H = H - 3.1420;
		position.azimuth = H; // Azimut um -180° verschoben
		position.alt = Math.asin(Z);
		return position;
	}

	/**
	 * Moves the body's geocentric place to the observer's by subtracting the observer's position
	 * vector; both distances are in km. Here sternzeit is an angle in radians. The input object is
	 * updated in place. With observer.radius 0 the offset vanishes, so the topocentric values
	 * equal the geocentric ones.
	 */
	private Coor GeoEqu2TopoEqu(Coor position, Coor observer, double sternzeit) {
		double ra, dec, x, y, z;
		dec = position.dec;
		ra = position.ra;
		x = position.distance * Math.cos(dec) * Math.cos(ra);
		y = position.distance * Math.cos(dec) * Math.sin(ra);
		z = position.distance * Math.sin(dec);
		x = x - Math.cos(sternzeit) * Math.cos(observer.lat) * observer.radius;
		y = y - Math.sin(sternzeit) * Math.cos(observer.lat) * observer.radius;
		z = z - Math.sin(observer.lat) * observer.radius;
		position.distanceTopocentric = Math.sqrt(x * x + y * y + z * z);
		position.decTopocentric = Math.asin(z
				/ position.distanceTopocentric);
		position.raTopocentric = Mod2Pi(Math.atan2(y, x));
		return position;
	}

	/**
	 * Spherical to Cartesian: ra about the z axis, dec from the equatorial plane, radius as
	 * length.
	 */
	private Coor EquPolar2Cart(double ra, double dec, double radius) {
		Coor cart = new Coor();
		double projected = Math.cos(dec) * radius;
		cart.x = Math.cos(ra) * projected;
		cart.y = projected * Math.sin(ra);
		cart.z = radius * Math.sin(dec);
		return cart;
	}

	/**
	 * von WGS84 Ellipsoid-Koordinaten zu äquatorialen geozentrischen Koordinaten
	 * 
	 * @param longitude
	 *            rad
	 * @param latitude
	 *            rad
	 * @param altitude
	 *            above earth ellipsoid in [km]
	 * @param sternzeit
	 *            Sternzeit in Stunden
	 * @return kartesische Position des Beobachters
	 */
	private Coor Observer2EquCart(double longitude, double latitude,
			double altitude, double sternzeit) {
		// Builds the observer's geocentric vector on the WGS84 ellipsoid. r is the distance from
		// Earth's centre in km, and the geocentric latitude is stored temporarily in y. The vector
		// is then rotated by the sidereal time. In the returned object lat holds the geodetic
		// input latitude, not the geocentric one, and radius holds r.
		Coor cartpos = new Coor();
		double A = 6378.137; // Äquatorradius der Erde [km]
		double B = 6335.43932729282; // A * (1 - e²) [km]
		double h = altitude;
		double cosPhi = Math.cos(latitude);
		double sinPhi = Math.sin(latitude);
		// 0.9933056200098587 = B / A
		double N0 = 1 / Math.sqrt(cosPhi * cosPhi + 0.9933056200098587 * (sinPhi
				* sinPhi));
		double N = A * N0 + h;
		double NB = B * N0 + h;
		double r = Math.sqrt(N * N * cosPhi * cosPhi + NB * NB * (sinPhi * sinPhi));

		// acos only returns 0..π/2 here because N·cosφ/r is non-negative; the sign of the latitude
		// is restored just below.
		cartpos.y = Math.acos(N * cosPhi / r);
		cartpos.x = longitude;
		if (latitude < 0)
			cartpos.y = -cartpos.y;
		double old_x;
		double old_y;
		cartpos = EquPolar2Cart(cartpos.x, cartpos.y, r);
		old_x = cartpos.x;
		old_y = cartpos.y;
		// Drehung um die Sternzeit
		cartpos.x = Math.cos(sternzeit / 24 * 2
				* Math.PI) * old_x - Math.sin(sternzeit / 24 * 2 * Math.PI)
		* old_y;
		cartpos.y = Math.sin(sternzeit / 24 * 2
				* Math.PI) * old_x + Math.cos(sternzeit / 24 * 2 * Math.PI)
		* old_y;

		cartpos.radius = r;
		cartpos.lon = longitude;
		cartpos.lat = latitude;
		return cartpos;
	}

	/**
	 * Passing 0.0 instead of NaN still runs the horizon conversion. The callers of this overload
	 * read only ra, dec, lon, anomalyMean, diameter and parallax.
	 */
	private Coor SunPosition(double jd) {
		return SunPosition(jd, 0.0, 0.0);
	}

	/**
	 * Geozentrische Sonnenposition
	 * 
	 * @param jd
	 * @param latitude
	 * @param siderealTime
	 * @return Position der Sonne
	 */
	private Coor SunPosition(double jd, double latitude, double siderealTime) // jd Zeit; Mittelpunktsbreite; Sternzeit
	{
		// Low-precision Sun. The mean anomaly g grows linearly with days since a fixed epoch, v
		// adds one sine term to it, and the longitude L follows from v. Latitude is taken as zero.
		double g, v, L;
		Coor position;
		// Mittlere Anomalie der Sonne (rad)
		g = (jd - 2447891.5) * 0.017202791632524146 + 4.87650757829735
				- 4.935239984568769;
		// wahre Anomalie
		v = 0.033426 * Math.sin(g) + g;
		L = Mod2Pi(4.935239984568769 + v);
		position = new Coor();
		position.lon = L;
		position.lat = 0.0;
		position.anomalyMean = g;
		// Distance first as a fraction of the orbit's semi-major axis, from the orbital ellipse.
		// The apparent diameter is derived from that fraction before it is scaled to km, so these
		// lines must stay in this order.
		position.distance = (1 - sqr(0.016713))
				/ (Math.cos(v) * 0.016713 + 1);
		position.diameter = 0.00930483893457233 / position.distance;
		position.distance = position.distance * 1.495985E08; // in km
		position.parallax = 6378.137/position.distance;
		// Equatorial coordinates must exist before the horizon conversion, which reads ra and dec.
		position = Ecl2Equ(position, jd);
		if (!Double.isNaN(latitude) && !Double.isNaN(siderealTime))
			position = Equ2Altaz(position, jd, latitude, siderealTime);
		position.sign = Sign(position.lon);
		return position;
	}

	/**
	 * The fresh Coor has radius 0, so the topocentric step in the full overload changes nothing
	 * and ra/dec stay geocentric. MoonRise relies on this overload.
	 */
	private Coor MoonPosition(Coor sunposition, double jd)
	{
		return MoonPosition(sunposition, jd, new Coor(), 0.0);
	}

	/**
	 * Mondposition, Mondalter und Mondphase
	 * 
	 * @param sunposition
	 * @param jd
	 * @param observer
	 * @param sternzeit
	 * @return Position des Mondes
	 */
	private Coor MoonPosition(Coor sunposition, double jd, Coor observer, double sternzeit)
	{
		// d counts days from the same epoch as SunPosition, so the Sun's longitude and mean
		// anomaly match the Moon's series. The Sun must therefore be computed for the same jd
		// first.
		double d = jd - 2447891.5;
		double meanLongitude = 0.22997150421858628 * d + 5.556284436750021; // mittlere Länge
		double meanAnomaly = meanLongitude - 0.0019443683452210149 * d - 0.6342598060246725; // mittlere Anomalie
		// All angles are in radians. Evection and the annual equation need the Sun's longitude and
		// mean anomaly from sunposition, which is why the Sun is passed in.
		double evection = Math.sin((meanLongitude - sunposition.lon) * 2.0 - meanAnomaly) * 0.022233749341155764;
		double annualEquation = Math.sin(sunposition.anomalyMean) * 0.003242821750205464;
		double correctedAnomaly = meanAnomaly + evection - annualEquation
				- Math.sin(sunposition.anomalyMean) * 0.006457718232379019;
		double centerEquation = Math.sin(correctedAnomaly) * 0.10975677534091541;
		double correctedLongitude = meanLongitude + evection + centerEquation - annualEquation
				+ Math.sin(correctedAnomaly * 2.0) * 0.003735004599267865;
		// wahre Länge in der Mondbahn (mit Variation)
		double trueLongitude = correctedLongitude
				+ Math.sin((correctedLongitude - sunposition.lon) * 2.0) * 0.011489502465878671;
		// Länge des aufsteigenden Knotens
		double node = 5.559050068029439 - d * 0.0009242199067718253
				- Math.sin(sunposition.anomalyMean) * 0.0027925268031909274;
		Coor position = new Coor();
		// Converts the orbit-plane longitude to ecliptic longitude and latitude by rotating about
		// the node by the orbital inclination.
		double lonFromNode = trueLongitude - node;
		// 0.08980410151894615 = Bahnneigung des Mondes
		position.lon = Mod2Pi(node + Math.atan2(Math.sin(lonFromNode) * Math.cos(0.08980410151894615),
				Math.cos(lonFromNode)));
		position.lat = Math.asin(Math.sin(lonFromNode) * Math.sin(0.08980410151894615));
		position.orbitLon = trueLongitude;
		position = Ecl2Equ(position, jd);
		// Distance again starts as a ratio to the mean distance; diameter and parallax use that
		// ratio before it becomes km. The topocentric step below needs the km distance, so the
		// scaling must stay above it.
		position.distance = (1.0 - sqr(0.0549)) / (Math.cos(correctedAnomaly + centerEquation) * 0.0549 + 1.0);
		position.diameter = 0.009042550854582622 / position.distance;
		position.parallax = 0.016592845198710092 / position.distance;
		position.distance = position.distance * 384401.0; // in km
		// Keeps the geocentric ra/dec in separate fields and replaces ra/dec with the topocentric
		// values, so Equ2Altaz works on the place seen from the observer.
		if (observer != null && !Double.isNaN(sternzeit)) {
			position = this.GeoEqu2TopoEqu(position, observer, sternzeit);
			position.raGeocentric = position.ra;
			position.decGeocentric = position.dec;
			position.ra = position.raTopocentric;
			position.dec = position.decTopocentric;
			position = this.Equ2Altaz(position, jd, observer.lat, sternzeit);
		}

		// Elongation of the Moon's true orbital longitude from the Sun's, in [0, 2π): 0 at new
		// moon, π at full moon. The lit fraction (1 - cos)/2 is 0.5 at π/2 and 1 at π.
		position.moonAge = Mod2Pi(trueLongitude - sunposition.lon);
		position.phase = (1 - Math.cos(position.moonAge))*0.5;
		String[] text = this.context.getResources().getStringArray(R.array.moon_phases);
		double tmpval;
		// Angle already covered in the current quarter. The two limits are symmetric: 1.358 ≈ π/2
		// - 0.2128, so each main phase claims about 12.2° on either side of its quarter point.
		tmpval = Mod(position.moonAge,pi/2);
		// nahe an Neumond, Viertel oder Vollmond: Hauptphase, sonst Zwischenphase
		if (tmpval < 0.21277295317235306 || tmpval > 1.3580233736225436) {
			// Main phases use even indices 0, 2, 4, 6, 8. Example: moonAge 3.0 leaves 1.429 in the
			// quarter, above 1.358; round(3.0/1.571) = 2 gives index 4. An age of 6.2 gives
			// round(3.95) = 4, so index 8, just before new moon.
			position.moonPhase = text[(int)(2*(Math.round(position.moonAge/(pi/2))))];
		} else {
			// In-between phases use odd indices 1, 3, 5, 7. Example: moonAge 1.0 leaves 1.0 in the
			// quarter, between the limits; floor(0.637) = 0 gives index 1.
			position.moonPhase = text[(int)(1 + 2*Math.floor(position.moonAge/(pi/2)))];
		}
		position.sign = Sign(position.lon);
		return position;
	}

	/**
	 * The result is in degrees, because getMoonPosition adds it to an altitude already converted
	 * to degrees. Altitudes below -2° or at 90° and above get no correction.
	 */
	private double Refraction(double h) // Refraktion zur Höhe h im Bogenmaß
	{
		double hDeg = h * RAD;
		if (hDeg < -2.0 || hDeg >= 90.0) {
			return 0;
		} else if (hDeg > 15.0) {
			return 4.5878 / (283.0 * Math.tan(h));
		} else {
			// Iteration (Sekantenverfahren) in drei Schritten
			double hApp = h;
			double hPrev = hApp;
			double refr = 0.0;
			for (int i = 0; i < 3; i++) {
				double cot = 1.0 / Math.tan((7.31 / (4.4 + hApp) + hApp) * DEG);
				double refrNew = 1.0053763440860215 * cot / 60.0;
				double dh = hApp - hPrev;
				double denom = refrNew - refr - dh;
				hPrev = hApp;
				hApp = dh != 0.0 && denom != 0.0 ? hApp - dh * (h + refrNew - hApp) / denom : h + refrNew;
				refr = refrNew;
			}
			return refr;
		}
	}

	/**
	 * Auf-, Untergang und Kulmination in Sternzeit-Stunden
	 * 
	 * @param posit
	 * @param longitude
	 * @param latitude
	 * @param h0
	 *            Höhe des Ereignisses im Bogenmaß
	 * @return Ereigniszeiten
	 */
	private Riseset GMSTRiseSet(Coor posit, double longitude, double latitude,
			double h0) {
		// Hour angle of the body at height h0, from cos H = (sin h0 - sin φ sin δ)/(cos φ cos δ).
		// If the argument is outside [-1, 1], because the body stays above or below that height
		// all day, acos gives NaN and so do rise and set; transit stays finite.
		double hour = Math.acos((Math.sin(h0) - Math.sin(latitude)
				* Math.sin(posit.dec))
				/ (Math.cos(latitude) * Math.cos(posit.dec)));
		Riseset rise = new Riseset();
		// 3.819718634205488 = RAD / 15
		rise.transit = (posit.ra - longitude) * 3.819718634205488;
		rise.rise = (-hour + posit.ra - longitude) * 3.819718634205488 + 24.0;
		rise.set = (hour + posit.ra - longitude) * 3.819718634205488;
		rise.transit = Mod(rise.transit, 24.0);
		rise.rise = Mod(rise.rise, 24.0);
		rise.set = Mod(rise.set, 24.0);
		return rise;
	}

	/**
	 * used by SunRise, MoonRise.
	 * @param jd Berechnungsdatum
	 */
	private Riseset RiseSet(double jd, Coor rcoord1, Coor rcoord2, double longitude,
			double latitude, double factor, double h0) {
		Riseset resset; // results from GMSTRiseSet, second position
		Riseset jdrs; // results from GMSTRiseSet, first position
		Riseset result = new Riseset();
		double ltime;
		double Diameter;
		double alt;
		double meanDec;
		double dt;
		// Halbmesser minus Parallaxe plus Refraktion am Horizont (34')
		Diameter = h0 == 0.0 ? rcoord1.diameter * 0.5 - rcoord1.parallax + 0.009890199094634533 : 0.0;
		jdrs = GMSTRiseSet(rcoord1, longitude, latitude, h0);
		resset = GMSTRiseSet(rcoord2, longitude, latitude, h0);
		// Unwraps a midnight crossing between the two sample positions. Example: first rise at
		// 23.8 h and second at 0.3 h differ by 23.5, which is more than 18, so the second becomes
		// 24.3 and the interpolation runs across midnight.
		if (jdrs.transit > resset.transit && Math.abs(jdrs.transit-resset.transit) > 18) {
			resset.transit += 24;
		}
		if (jdrs.rise > resset.rise && Math.abs(jdrs.rise-resset.rise) > 18) {
			resset.rise += 24;
		}
		if (jdrs.set > resset.set && Math.abs(jdrs.set-resset.set) > 18){
			resset.set += 24;
		}
		// Sidereal time at jd, which callers set to 0h UT. Event times earlier than the
		// longitude-adjusted start value alt are moved by 24 h in both samples, so every event
		// lies after the start of the day.
		ltime = GMST(jd); // mean Greenwich sidereal time
		alt = ltime - RAD * longitude / 15.0 * 1.002738;
		if (alt<0) {
			alt = alt+24;
		}
		if (jdrs.transit<alt) {
			jdrs.transit = jdrs.transit+24; resset.transit = resset.transit+24;
		}
		if (jdrs.rise<alt) {
			jdrs.rise = jdrs.rise+24; resset.rise = resset.rise+24;
		}
		if (jdrs.set<alt) {
			jdrs.set = jdrs.set+24; resset.set = resset.set+24;
		}
		// Time shift for the limb correction. The angle from acos(sin φ / cos δ) scales the
		// correction angle, then RAD·240 gives seconds of time; dividing by cos δ and 3600 gives
		// hours.
		meanDec = (rcoord1.dec + rcoord2.dec)*0.5;

		dt = Math.acos(Math.sin(latitude)/Math.cos(meanDec));
		// Zeitkorrektur in Stunden (13750.987083139757 = RAD * 240)
		dt = Math.asin(Math.sin(Diameter)/Math.sin(dt))*13750.987083139757/Math.cos(meanDec)/3600;
		// The sidereal time of each event is found by interpolation and converted to UT hours.
		// Rise is made earlier and set later by dt.
		result.transit = GMST2UT(jd, InterpolateGMST(ltime, jdrs.transit, resset.transit, factor));
		result.rise = GMST2UT(jd, InterpolateGMST(ltime, jdrs.rise, resset.rise, factor) - dt);
		result.set = GMST2UT(jd, InterpolateGMST(ltime, jdrs.set, resset.set, factor) + dt);
		return result;
	}

	/**
	 * Returns UT hours shifted by timezone/60 hours and wrapped to 0..24. jd is moved to 0h UT,
	 * and the Sun is sampled at that 0h and 24 h later, with deltaT seconds converted to days.
	 * Example: a UT rise of 4.2 h with timezone 120 prints as 6.2 h, "06:12".
	 */
	private Riseset SunRise(double jd, double deltaT, double longitude,
			double latitude, double timezone, boolean previous)
	//returns rise, set, transit in hours
	{
		Coor rcoord1, rcoord2;
		double gmtime, TA;
		Riseset resset1 = new Riseset(); // 3 times of sunevents
		Riseset resset2 = new Riseset(); // 3 times of sunevents

		jd = Math.floor(jd-0.5) + 0.5;
		gmtime = deltaT/24/3600;
		TA = timezone / 60.0;  //Zeitzone
		rcoord1 = SunPosition(jd+gmtime);
		rcoord2 = SunPosition(jd+1+gmtime);

		resset1 = RiseSet(jd, rcoord1, rcoord2, longitude, latitude, 1.0, 0.0);
		// With previous set to true, only the raw UT values are returned, so the recursion stops
		// after one level and the timezone argument passed to it has no effect.
		if (!previous) {
			if (TA > 0) {
				// For a positive offset, any event at 24 - TA or later UT would fall on the next
				// local date, so that event is replaced by the value computed for jd + 1.
				if (resset1.rise >= 24 - TA || resset1.transit >= 24 - TA || resset1.set >= 24 - TA) {
					resset2 = SunRise(jd+1, deltaT, longitude, latitude, TA, true);
					if (resset1.rise >= 24 - TA) {
						resset1.rise = resset2.rise;
					}
					if (resset1.transit >= 24 - TA) {
						resset1.transit = resset2.transit;
					}
					if (resset1.set >= 24 - TA) {
						resset1.set = resset2.set;
					}
				}
			} else {
				if (TA < 0) {
					// For a negative offset, events before -TA UT belong to the previous local
					// date and are replaced by the values computed for jd - 1.
					if (resset1.rise < -TA || resset1.transit < -TA || resset1.set < -TA) {
						resset2 = SunRise(jd-1, deltaT, longitude, latitude, TA, true);
						if (resset1.rise < -TA) {
							resset1.rise = resset2.rise;
						}
						if (resset1.transit < -TA) {
							resset1.transit = resset2.transit;
						}
						if (resset1.set < -TA) {
							resset1.set = resset2.set;
						}
					}
				}
			}
			// Moves UT into the local zone and wraps it; e.g. 23.5 UT with TA 2 becomes 1.5.
			resset1.rise = Mod(resset1.rise + TA, 24.0);
			resset1.transit = Mod(resset1.transit + TA, 24.0); // timezoneoffset
			resset1.set = Mod(resset1.set + TA, 24.0);
			return (resset1);
		}
		return (resset1);
	}

	/**
	 * Same flow as SunRise, but the Moon moves quickly, so it is sampled at 0h and 12h and RiseSet
	 * is given factor 0.5. An event outside the local day [-TA, 24 - TA) UT takes the neighbouring
	 * day's value when that one falls in the tested range. Otherwise it becomes 0.0, the marker
	 * for "no event", which HHMM prints as "--".
	 */
	private Riseset MoonRise(double jd, double deltaT, double longitude,
			double latitude, double timezone, boolean previous) {
		Coor mpositionm1, mpositionp1;
		Riseset jdrs; // 3 times of moonevents
		Riseset other; // events of the neighbouring day
		double gmtime, TA; // TA = Zeitzonenabweichung in Stunden
		double jd0 = Math.floor(jd - 0.5) + 0.5;
		TA = timezone / 60.0; // Zeitzone
		gmtime = deltaT / 24 / 3600;
		mpositionm1 = MoonPosition(SunPosition(jd0 + gmtime), jd0 + gmtime);
		mpositionp1 = MoonPosition(SunPosition(jd0 + 0.5 + gmtime), jd0 + 0.5 + gmtime);

		jdrs = RiseSet(jd0, mpositionm1, mpositionp1, longitude, latitude, 0.5, 0.0);
		if (!previous)
		{
			if (TA > 0)
			{
				// For positive offsets the previous day's raw events are always computed, even
				// when every event already falls inside the local day.
				other = MoonRise(jd - 1, deltaT, longitude, latitude, TA, true); // previous=true
				if (jdrs.transit >= 24 - TA || jdrs.transit < -TA) {
					if (other.transit < 24 - TA)
						jdrs.transit = 0.0;
					else
						jdrs.transit = other.transit;
				}
				if (jdrs.rise >= 24 - TA || jdrs.rise < -TA) {
					if (other.rise < 24 - TA)
						jdrs.rise = 0.0;
					else
						jdrs.rise = other.rise;
				}
				if (jdrs.set >= 24 - TA || jdrs.set < -TA) {
					if (other.set < 24 - TA)
						jdrs.set = 0.0;
					else
						jdrs.set = other.set;
				}
			} else {
				if (TA < 0) {
					if (jdrs.rise < -TA || jdrs.set < -TA
							|| jdrs.transit < -TA) {
						// For negative offsets the following day is computed only when at least
						// one event lies before -TA UT.
						other = MoonRise(jd + 1, deltaT, longitude, latitude, TA,
								true); // previous=true
						if (jdrs.rise < -TA) {
							if (other.rise > -TA)
								jdrs.rise = 0.0;
							else
								jdrs.rise = other.rise;
						}
						if (jdrs.transit < -TA) {
							if (other.transit > -TA)
								jdrs.transit = 0.0;
							else
								jdrs.transit = other.transit;
						}
						if (jdrs.set < -TA) {
							if (other.set > -TA)
								jdrs.set = 0.0;
							else
								jdrs.set = other.set;
						}
					}
				}
			}
			// The 0.0 marker is kept as it is; only real times are shifted into the local zone and
			// wrapped.
			if (jdrs.rise != 0.0)
				jdrs.rise = Mod(jdrs.rise + TA, 24.0);
			if (jdrs.transit != 0.0)
				jdrs.transit = Mod(jdrs.transit + TA, 24.0); // timezoneoffset
			if (jdrs.set != 0.0)
				jdrs.set = Mod(jdrs.set + TA, 24.0);
			return jdrs;
		}
		return jdrs;
	} // end MoonRise()

	/**
	 * tzoffset is in minutes east of UT; e.g. 120 for UTC+2. latitude and longitude are in
	 * degrees, east positive. The calendar fields are read in the device's default time zone, so h
	 * comes out as UT only when tzoffset matches that zone's offset for d.
	 */
	public void getMoonPosition(Date d, double latitude, double longitude, int tzoffset) {
		Coor position, sPosition; //position ist der Mond
		double jd;
		Riseset jdrsMoon, jdrsSun;
		double h;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// Julian day at 0h of the calendar date; the UT hours are added next. Example: 14:30:00
		// with tzoffset 120 gives h = 14 + (30 - 120)/60 = 12.5.
		jd = CalcJD(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
		// Umrechnung der Zeit in jd
		h = calendar.get(Calendar.HOUR_OF_DAY) + (((calendar.get(Calendar.MINUTE)) - tzoffset) / 60.0) + (calendar.get(Calendar.SECOND) / 3600.0);
		double jdNow = h / 24.0 + jd;

		double latRad = latitude * DEG;
		double lonRad = longitude * DEG;

		double ltime = GMST(jdNow); // Greenwich sidereal time
		// Local mean sidereal time in hours, first used to build the observer vector and then,
		// converted to radians, as the hour-angle reference.
		double lmst = GMST2LMST(ltime, lonRad);
		Coor observer = Observer2EquCart(lonRad, latRad, 0.0, ltime);

		double lst = lmst * 15.0 * DEG; // Local Mean Sidereal Time im Bogenmaß
		// Positions use dynamical time; the rise/set calls below receive the same 68.75 s as a
		// seconds value instead.
		double jdDyn = jdNow + 0.0007957175925925927; // + 68,75 s (Delta T) in Tagen
		sPosition = SunPosition(jdDyn, latRad, lst);
		position = MoonPosition(sPosition, jdDyn, observer, lst);

		// These take the 0h Julian day and the offset in minutes, and return local hours or the
		// 0.0 marker.
		jdrsMoon = MoonRise(jd, 68.75, lonRad, latRad, tzoffset, false);
		jdrsSun = SunRise(jd, 68.75, lonRad, latRad, tzoffset, false);

		// Altitude in degrees plus the refraction in degrees, converted back to radians.
		SunAltitude = (sPosition.alt * RAD + Refraction(sPosition.alt)) * DEG;
		SunAzimuth = sPosition.azimuth;

		// Sonne
		SunAufgang = HHMM(jdrsSun.rise);
		SunUntergang = HHMM(jdrsSun.set);
		SunKulmination = HHMM(jdrsSun.transit);

		MoonAltitude = (position.alt * RAD + Refraction(position.alt)) * DEG;
		MoonAzimuth = position.azimuth;
		MoonPhase = position.moonPhase;
		MoonFraction = round10000(position.phase);

		// Mond
		MoonAufgang = HHMM(jdrsMoon.rise); //aufgang
		MoonUntergang = HHMM(jdrsMoon.set); //untergang
		MoonKulmination = HHMM(jdrsMoon.transit);

		// Alter in Grad
		MoonAlterGrad = round1000(position.moonAge * RAD);
		MoonDeklination = round1000(position.dec*RAD);

		// JD and JDE rebuild the date from calendar fields in the default time zone. Moving the
		// instant back by tzoffset minutes makes those fields show UT when tzoffset equals that
		// zone's offset.
		calendar.add(Calendar.MINUTE, -tzoffset);

		MeeusT = meeusT(calendar.getTimeInMillis());
		// The series helpers take longitude positive to the west, since apparentLocalSiderealAngle
		// subtracts it; hence the sign flip.
		ClockwiseLimb = 360.0 - Mod2Pi(moonPositionAngleRelativeToZenith(calendar.getTimeInMillis(),
				latitude * degree, -1.0 * longitude * degree)) * RAD;
		PhaseAge = moonExcessLongitude(calendar.getTimeInMillis());
		// Same elongation scaled to 0..1: 0 at new moon, 0.5 at full moon.
		Phase0to1 = moonExcessLongitude(calendar.getTimeInMillis()) / circle;
		MoonDistance = (int) moonDistance(calendar.getTimeInMillis());
		// Both are millisecond instants on or after the shifted calendar time.
		nextFullMoon = fullMoon(calendar.getTimeInMillis());
		nextNewMoon = newMoon(calendar.getTimeInMillis());
	}




	/**
	 * Positionswinkel der Mondsichel relativ zum Zenit
	 * @param jd
	 * @return
	 */
	private double moonPositionAngleRelativeToZenith(double jd, double geographical_latitude, double geographical_longitude) {
		// Bright-limb position angle minus parallactic angle. ra and decl from moonApparentRADecl
		// become arguments before parallacticAngle runs, so its own nutation call, which writes
		// into limb, cannot change them.
		return moonPositionAngle(jd) - parallacticAngle(jd, geographical_latitude, geographical_longitude,
				(limb = moonApparentRADecl(jd)).ra, limb.decl);
	}

	/**
	 * Differenz der scheinbaren Längen von Mond und Sonne im Bogenmaß
	 * (Vollmond bei pi, Neumond bei 0)
	 *
	 * @param jd
	 * @return
	 */
	private double moonExcessLongitude(double jd) {
		// Wrapped to [0, 2π): 0 at new moon and π at full moon, using apparent longitudes of both
		// bodies.
		return Mod2Pi(moonApparentLongitude(jd) - sunApparentLongitude(jd));
	}

	/**
	 * Stundenwinkel
	 * @param jd
	 * @return
	 */
	private double hourAngle(double jd, double long_, double ra) {
		// Local hour angle in radians with west-positive longitude. It is not wrapped;
		// parallacticAngle only uses its sine and cosine.
		return apparentLocalSiderealAngle(jd, long_) - ra;
	}

	/**
	 * scheinbare lokale Sternzeit als Winkel
	 * @param jd
	 * @param long_
	 * @return
	 */
	private double apparentLocalSiderealAngle(double jd, double long_) {
		return apparentGreenwichSiderealAngle(jd) - long_;
	}

	/**
	 * scheinbare Greenwich Sternzeit als Winkel
	 * @param jd
	 * @return
	 */
	private double apparentGreenwichSiderealAngle(double jd) {
		// Apparent sidereal angle = mean angle plus nutation in longitude times cos of the true
		// obliquity. deltapsi is copied to a local because trueObliquityOfEcliptic calls
		// highAccuracyNutation again.
		limb = highAccuracyNutation(jd);
		double deltapsi = limb.deltapsi;
		return Mod2Pi(meanGreenwichSiderealAngle(jd) + deltapsi * Math.cos(trueObliquityOfEcliptic(jd)));
	}

	/**
	 * mittlere Greenwich Sternzeit als Winkel
	 * @param jd
	 * @return
	 */
	private double meanGreenwichSiderealAngle(double jd) {
		double T = meeusT(jd);
		// JD returns whole seconds, so JD(jd)/day gives Julian days. Unlike meeusT, this path adds
		// no 72 s offset.
		return Mod2Pi((280.46061837 + 360.98564736629*(JD(jd)/day - 2451545.0) + 0.000387933*Math.pow(T, 2) -Math.pow(T, 3)/38710000) * degree);
	}

	/**
	 * parallaktischer Winkel
	 * @param jd
	 * @param geographical_latitude
	 * @param geographical_longitude
	 * @param ra
	 * @param decl
	 * @return
	 */
	private double parallacticAngle(double jd, double geographical_latitude, double geographical_longitude, double ra, double decl) {
		// Angle at the Moon between the direction to the zenith and to the celestial pole, from
		// the hour angle, the latitude and the declination.
		double H = hourAngle(jd, geographical_longitude, ra);
		return Math.atan2(Math.sin(H), Math.tan(geographical_latitude) * Math.cos(decl) - Math.sin(decl)*Math.cos(H));		
	}

	/**
	 * Positionswinkel des hellen Mondrandes
	 * @param jd
	 * @return
	 */
	private double moonPositionAngle(double jd)  {

		// Sun and Moon values are copied into locals right away, because the second call writes
		// into the same limb reference that the first assignment set.
		limb = sunApparentRADecl(jd);
		double sunra = limb.ra;
		double sundecl = limb.decl;	

		limb = moonApparentRADecl(jd);
		double moonra = limb.ra;
		double moondecl = limb.decl;	

		return Math.atan2(
				Math.cos(sundecl) * Math.sin(sunra - moonra),
				Math.sin(sundecl) * Math.cos(moondecl) - Math.cos(sundecl) * Math.sin(moondecl) * Math.cos(sunra - moonra)
				);
	}


	private double sunApparentLongitude(double jd) {
		double T = meeusT(jd);
		double omega = meeusOmega(jd);
		// Apparent longitude: true longitude minus constant and Ω-dependent corrections in
		// degrees. It is not wrapped; callers use trig or Mod2Pi.
		return sunTrueLongitude(jd) - 0.00569*degree - 0.00478*degree*Math.sin(omega); 
	}

	private double sunTrueLongitude(double jd) {
		return sunGeometricMeanLongitude(jd) + sunCenter(jd);
	}

	private double sunMeanAnomaly(double jd) {
		double T = meeusT(jd);
		// Java's % keeps the sign of the dividend, so before J2000 (negative T) this can be
		// negative. The sines that use it are unaffected.
		return (357.52911 + 35999.05029*(T) - 0.0001537*Math.pow(T, 2))*degree%(360*degree);
	}

	private double sunCenter(double jd) {
		double T = meeusT(jd);
		double sun_mean_anomaly = sunMeanAnomaly(jd);
		// Equation of centre: three sine harmonics of the mean anomaly with T-dependent
		// amplitudes, in radians.
		return (1.914602 - 0.004817*T - 0.000014*Math.pow(T, 2))*degree*Math.sin(sun_mean_anomaly)+(0.019993-0.000101*T)*degree*Math.sin(2*sun_mean_anomaly)+0.000289*degree*Math.sin(3*sun_mean_anomaly);
	}

	private double sunGeometricMeanLongitude(double jd) {
		double T = meeusT(jd);
		return (280.46646 + 36000.76983*T + 0.0003032*Math.pow(T, 2)) * degree;
	}

	private MoonLimb sunApparentRADecl(double jd) {
		MoonLimb rslt = new MoonLimb();
		// Obliquity gets an extra Ω-dependent term for the apparent position. The ra below comes
		// from atan2, so it lies in -π..π, not 0..2π.
		double epsilon = trueObliquityOfEcliptic(jd) + 0.00256 * Math.cos(meeusOmega(jd)) * degree;
		double lambda = sunApparentLongitude(jd);
		double ra = Math.atan2(Math.sin(lambda)*Math.cos(epsilon), Math.cos(lambda));
		double decl = Math.asin(Math.sin(epsilon)*Math.sin(lambda));
		rslt.ra = ra;
		rslt.decl = decl;
		return rslt;
	}

	/**
	 * scheinbare Rektaszension und Deklination des Mondes
	 * @return limb mit ra und decl
	 */
	private MoonLimb moonApparentRADecl(double jd) {
		// Unlike sunApparentRADecl, this writes into the shared limb object and returns it rather
		// than a new one.
		double epsilon = trueObliquityOfEcliptic(jd);
		double lambda = moonApparentLongitude(jd);
		double beta = moonLatitude(jd);

		double ra = Math.atan2(
				Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon),
				Math.cos(lambda)
				);
		double decl = Math.asin(Math.sin(beta) * Math.cos(epsilon) + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda));

		limb.ra = ra;
		limb.decl = decl;
		return limb;
	}

	/**
	 * ekliptikale Breite des Mondes
	 * @return Breite im Bogenmaß
	 */
	private double moonLatitude(double jd) {
		// Sum of periodic sine terms in millionths of a degree, converted to radians at the end. E
		// scales terms that contain the Sun's anomaly M once and E*E those that contain 2M. L, A1
		// and A3 add the extra terms.
		double D = moonMeanElongation(jd);
		double M = moonCalcSunMeanAnomaly(jd);
		double Mp = moonMeanAnomaly(jd);
		double F = moonArgumentOfLatitude(jd);

		double E = moonCalcEarthEccentricity(jd);

		double L = moonMeanLongitude(jd);
		double A1 = moonA1(jd);
		double A3 = moonA3(jd);

		return (
				5128122.0*Math.sin(F) 
				+ 280602.0*Math.sin(Mp+F) 
				+ 277693.0*Math.sin(Mp-F) 
				+ 173237.0*Math.sin(2*D-F) 
				+ 55413.0*Math.sin(2*D-Mp+F) 
				+ 46271.0*Math.sin(2*D-Mp-F) 
				+ 32573.0*Math.sin(2*D+F) 
				+ 17198.0*Math.sin(2*Mp+F) 
				+ 9266.0*Math.sin(2*D+Mp -F) 
				+ 8822.0*Math.sin(2*Mp -F) 
				+ 8216.0*E*Math.sin(2*D-M-F) 
				+ 4324.0*Math.sin(2*D-2*Mp-F) 
				+ 4200.0*Math.sin(2*D+Mp+F) 
				-3359.0*E*Math.sin(2*D+M-F) 
				+ 2463.0*E*Math.sin(2*D-M-Mp+F) 
				+ 2211.0*E*Math.sin(2*D-M+F) 
				+ 2065.0*E*Math.sin(2*D-M-Mp-F) 
				-1870.0*E*Math.sin(M-Mp-F) 
				+ 1828.0*Math.sin(4*D-Mp-F) 
				-1794.0*E*Math.sin(M+F) 
				-1749.0*Math.sin(3*F) 
				-1565.0*E*Math.sin(M-Mp+F) 
				-1491.0*Math.sin(D+F) 
				-1475.0*E*Math.sin(M+Mp+F) 
				-1410.0*E*Math.sin(M+Mp-F) 
				-1344.0*E*Math.sin(M-F) 
				-1335.0*Math.sin(D-F) 
				+ 1107.0*Math.sin(3*Mp+F) 
				+ 1021.0*Math.sin(4*D-F) 
				+ 833.0*Math.sin(4*D-Mp+F) 
				+ 777.0*Math.sin(Mp-3*F) 
				+ 671.0*Math.sin(4*D-2*Mp+F) 
				+ 607.0*Math.sin(2*D-3*F) 
				+ 596.0*Math.sin(2*D+2*Mp-F) 
				+ 491.0*E*Math.sin(2*D-M+Mp-F) 
				-451.0*Math.sin(2*D-2*Mp+F) 
				+ 439.0*Math.sin(3*Mp-F) 
				+ 422.0*Math.sin(2*D+2*Mp+F) 
				+ 421.0*Math.sin(2*D-3*Mp-F) 
				-366.0*E*Math.sin(2*D+M-Mp+F) 
				-351.0*E*Math.sin(2*D+M+F) 
				+ 331.0*Math.sin(4*D+F) 
				+ 315.0*E*Math.sin(2*D-M+Mp+F) 
				+ 302.0*E*E*Math.sin(2*D-2*M-F) 
				-283.0*Math.sin(Mp+3*F) 
				-229.0*E*Math.sin(2*D+M+Mp-F) 
				+ 223.0*E*Math.sin(D+M-F) 
				+ 223.0*E*Math.sin(D+M+F) 
				-220.0*E*Math.sin(M-2*Mp-F) 
				-220.0*E*Math.sin(2*D+M-Mp-F) 
				-185.0*Math.sin(D+Mp+F) 
				+ 181.0*E*Math.sin(2*D-M-2*Mp-F) 
				-177.0*E*Math.sin(M+2*Mp+F) 
				+ 176.0*Math.sin(4*D-2*Mp-F) 
				+ 166.0*E*Math.sin(4*D-M-Mp-F) 
				-164.0*Math.sin(D+Mp-F) 
				+ 132.0*Math.sin(4*D+Mp-F) 
				-119.0*Math.sin(D-Mp-F) 
				+ 115.0*E*Math.sin(4*D-M-F) 
				+ 107.0*E*E*Math.sin(2*D-2*M+F) 
				-2235.0*Math.sin(L) 
				+ 382.0*Math.sin(A3) 
				+ 175.0*Math.sin(A1-F) 
				+ 175.0*Math.sin(A1+F) 
				+ 127.0*Math.sin(L-Mp) 
				-115.0*Math.sin(L+Mp)
				)/1000000.0 * degree;
	}

	/**
	 * @return the Moon's mean elongation
	 */
	private double moonMeanElongation(double jd) {
		// Moon's fundamental arguments from quartic polynomials in T, each wrapped into [0, 2π).
		double T = meeusT(jd);
		return Mod2Pi((297.8501921 + 445267.1114034*(T) - 0.0018819*Math.pow(T, 2) + Math.pow(T, 3)/545868.0 - Math.pow(T, 4)/113065000.0) * degree);
	}

	/**
	 * @return the Sun's mean anomaly
	 */
	private double moonCalcSunMeanAnomaly(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((357.5291092 + 35999.0502909*T - 0.0001536*Math.pow(T, 2) + Math.pow(T, 2)/24490000.0) * degree);
	}

	/**
	 * @return the Moon's mean anomaly
	 */
	private double moonMeanAnomaly(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((134.9633964 + 477198.8675055*T + 0.0087414*Math.pow(T, 2) + Math.pow(T, 3)/69699.0 -Math.pow(T, 4)/14712000.0) * degree);
	}

	/**
	 * @return the Moon's argument of latitude
	 */
	private double moonArgumentOfLatitude(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((93.272095 + 483202.0175233*T - 0.0036539*Math.pow(T, 2) - Math.pow(T, 3)/3526000.0 + Math.pow(T, 4)/863310000.0) * degree);
	}

	private double moonA1(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((119.75 + 131.849*T) * degree);
	}

	private double moonA2(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((53.09 + 479264.29*T) * degree);
	}

	private double moonA3(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((313.45 + 481266.484*T) * degree);
	}

	/**
	 * @param jd
	 * @return Erdbahnexzentrizität
	 */
	private double moonCalcEarthEccentricity(double jd) {
		double T = meeusT(jd);
		// Factor slightly below 1 that scales the terms depending on the Sun's mean anomaly;
		// equals 1 at T = 0.
		return 1 - 0.002516*T - 0.0000074*Math.pow(T, 2);
	}

	/**
	 * @return the sum of the periodic terms of the Moon's longitude
	 */
	private double moonSumL(double jd) {
		// Returns millionths of a degree; moonLongitude converts the value. A1, A2 and L-F add the
		// extra terms.
		double D = moonMeanElongation(jd);
		double M = moonCalcSunMeanAnomaly(jd);
		double Mp = moonMeanAnomaly(jd);
		double F = moonArgumentOfLatitude(jd);
		double E = moonCalcEarthEccentricity(jd);
		double L = moonMeanLongitude(jd);
		double A1 = moonA1 (jd);
		double A2 = moonA2 (jd);


		return (6288774.0*Math.sin(Mp) 
				+ 1274027.0*Math.sin(2*D-Mp) 
				+ 658314.0*Math.sin(2*D) 
				+ 213618.0*Math.sin(2*Mp) 
				-185116.0*E*Math.sin(M) 
				-114332.0*Math.sin(2*F) 
				+ 58793.0*Math.sin(2*D-2*Mp) 
				+ 57066.0*E*Math.sin(2*D-M-Mp) 
				+ 53322.0*Math.sin(2*D+Mp) 
				+ 45758.0*E*Math.sin(2*D-M) 
				-40923.0*E*Math.sin(M-Mp) 
				-34720.0*Math.sin(D) 
				-30383.0*E*Math.sin(M+Mp) 
				+ 15327.0*Math.sin(2*D-2*F) 
				-12528.0*Math.sin(Mp+2*F) 
				+ 10980.0*Math.sin(Mp-2*F) 
				+ 10675.0*Math.sin(4*D-Mp) 
				+ 10034.0*Math.sin(3*Mp) 
				+ 8548.0*Math.sin(4*D-2*Mp) 
				-7888.0*E*Math.sin(2*D+M-Mp) 
				-6766.0*E*Math.sin(2*D+M) 
				-5163.0*Math.sin(D-Mp) 
				+ 4987.0*E*Math.sin(D+M) 
				+ 4036.0*E*Math.sin(2*D-M+Mp) 
				+ 3994.0*Math.sin(2*D+2*Mp) 
				+ 3861.0*Math.sin(4*D) 
				+ 3665.0*Math.sin(2*D-3*Mp) 
				-2689.0*E*Math.sin(M-2*Mp) 
				-2602.0*Math.sin(2*D-Mp+2*F) 
				+ 2390.0*E*Math.sin(2*D-M-2*Mp) 
				-2348.0*Math.sin(D+Mp) 
				+ 2236.0*E*E*Math.sin(2*D-2*M) 
				-2120.0*E*Math.sin(M+2*Mp) 
				-2069.0*E*E*Math.sin(2*M) 
				+ 2048.0*E*E*Math.sin(2*D-2*M-Mp) 
				-1773.0*Math.sin(2*D+Mp-2*F) 
				-1595.0*Math.sin(2*D+2*F) 
				+ 1215.0*E*Math.sin(4*D-M-Mp) 
				-1110.0*Math.sin(2*Mp+2*F) 
				-892.0*Math.sin(3*D-Mp) 
				-810.0*E*Math.sin(2*D+M+Mp) 
				+ 759.0*E*Math.sin(4*D-M-2*Mp) 
				-713.0*E*E*Math.sin(2*M-Mp) 
				-700.0*E*E*Math.sin(2*D+2*M-Mp) 
				+ 691.0*E*Math.sin(2*D+M-2*Mp) 
				+ 596.0*E*Math.sin(2*D-M-2*F) 
				+ 549.0*Math.sin(4*D+Mp) 
				+ 537.0*Math.sin(4*Mp) 
				+ 520.0*E*Math.sin(4*D-M) 
				-487.0*Math.sin(D-2*Mp) 
				-399.0*E*Math.sin(2*D+M-2*F) 
				-381.0*Math.sin(2*Mp-2*F) 
				+ 351.0*E*Math.sin(D+M+Mp) 
				-340.0*Math.sin(3*D-2*Mp) 
				+ 330.0*Math.sin(4*D-3*Mp) 
				+ 327.0*E*Math.sin(2*D-M+2*Mp) 
				-323.0*E*E*Math.sin(2*M+Mp) 
				+ 299.0*E*Math.sin(D+M-Mp) 
				+ 294.0*Math.sin(2*D+3*Mp) 
				+ 3958.0*Math.sin(A1) 
				+ 1962.0*Math.sin(L-F) 
				+ 318.0*Math.sin(A2)
				);
	}

	/**
	 * Nutation in Länge (deltapsi) und in Schiefe der Ekliptik (deltaepsilon), im Bogenmaß
	 *
	 * - D = mittlere Elongation des Mondes
	 * - M = mittlere Anomalie der Sonne
	 * - Mp = mittlere Anomalie des Mondes
	 * - F = Argument der Breite des Mondes
	 * - OMEGA = Länge des aufsteigenden Knotens der Mondbahn
	 */
	private MoonLimb highAccuracyNutation(double jd) {
		// Arguments are left unwrapped because they only enter sin and cos. Coefficients are in
		// units of 0.0001 arcsec, hence the 0.0001*arcsec factor giving radians. Both results go
		// into the shared limb object.
		double T = meeusT(jd);
		double D = (297.85036+445267.111480*T - 0.0019142*Math.pow(T, 2) + Math.pow(T, 3)/189474.0)*degree;
		double M = (357.52772 + 35999.050340*T - 0.0001603*Math.pow(T, 2) - Math.pow(T, 3)/300000)*degree;
		double Mp = (134.96298 + 477198.867398*T + 0.0086972*Math.pow(T, 2) + Math.pow(T, 3)/56250)*degree;
		double F = (93.27191 + 483202.017538*T - 0.0036825*Math.pow(T, 2) + Math.pow(T, 3)/327270)*degree;
		double OMEGA = (125.04452 - 1934.136261*T + 0.0020708*Math.pow(T, 2) + Math.pow(T, 3)/450000)*degree;
		double deltapsi = 0.0001*arcsec*(
				(-171996.0 - 174.2*T)*Math.sin(OMEGA)
				+ (-13187.0 - 1.6*T)*Math.sin(-2*D+2*F+2*OMEGA)
				+ (-2274.0 - 0.2*T)*Math.sin(2*F+2*OMEGA)
				+ (2062.0 + 0.2*T)*Math.sin(2*OMEGA)
				+ (1426.0 - 3.4*T)*Math.sin(M)
				+ (712.0 + 0.1*T)*Math.sin(Mp)
				+ (-517.0 + 1.2*T)*Math.sin(-2*D+M+2*F+2*OMEGA)
				+ (-386.0 - 0.4*T)*Math.sin(2*F+OMEGA)
				+ -301.0*Math.sin(Mp+2*F+2*OMEGA)
				+ (217.0 - 0.5*T)*Math.sin(-2*D-M+2*F+2*OMEGA)
				+ -158.0*Math.sin(-2*D+Mp)
				+ (129.0+0.1*T)*Math.sin(-2*D+2*F+OMEGA)
				+ 123.0*Math.sin(-Mp+2*F+2*OMEGA)
				+ 63.0*Math.sin(2*D)
				+ (63.0+0.1*T)*Math.sin(Mp+OMEGA)
				-59.0*Math.sin(2*D-1.0*Mp+2*F+2*OMEGA)
				+ (-58.0-0.1*T)*Math.sin(-Mp+OMEGA)
				-51.0*Math.sin(Mp+2*F+OMEGA)
				+ 48.0*Math.sin(-2*D+2*Mp)
				+ 46.0*Math.sin(-2*Mp+2*F+OMEGA)
				-38.0*Math.sin(2*D+2*F+2*OMEGA)
				-31.0*Math.sin(2*Mp+2*F+2*OMEGA)
				+ 29.0*Math.sin(2*Mp)
				+ 29.0*Math.sin(-2*D+Mp+2*F+2*OMEGA)
				+ 26.0*Math.sin(2*F)
				-22.0*Math.sin(-2*D+2*F)
				+ 21.0*Math.sin(-Mp+2*F+OMEGA)
				+ (17.0-0.1*T)*Math.sin(2*M)
				+ 16.0*Math.sin(2*D-Mp+OMEGA)
				+ (-16.0+0.1*T)*Math.sin(-2*D+2*M+2*F+2*OMEGA)
				-15.0*Math.sin(M+OMEGA)
				-13.0*Math.sin(-2*D+Mp+OMEGA)
				-12.0*Math.sin(-M+OMEGA)
				+ 11.0*Math.sin(2*Mp-2*F)
				-10.0*Math.sin(2*D-Mp+2*F+OMEGA)
				-8.0*Math.sin(2*D+Mp+2*F+2*OMEGA)
				+ 7.0*Math.sin(M+2*F+2*OMEGA)
				-7.0*Math.sin(-2*D+M+Mp)
				-7.0*Math.sin(-M+2*F+2*OMEGA)
				-8.0*Math.sin(2*D+2*F+OMEGA)
				+ 6.0*Math.sin(2*D+Mp)
				+ 6.0*Math.sin(-2*D+2*Mp+2*F+2*OMEGA)
				+ 6.0*Math.sin(-2*D+Mp+2*F+OMEGA)
				-6.0*Math.sin(2*D-2*Mp+OMEGA)
				-6.0*Math.sin(2*D+OMEGA)
				+ 5.0*Math.sin(-M+Mp)
				-5.0*Math.sin(-2*D-M+2*F+OMEGA)
				-5.0*Math.sin(-2*D+OMEGA)
				-5.0*Math.sin(2*Mp+2*F+OMEGA)
				+ 4.0*Math.sin(-2*D+2*Mp+OMEGA)
				+ 4.0*Math.sin(-2*D+M+2*F+OMEGA)
				+ 4.0*Math.sin(Mp-2*F)
				-4.0*Math.sin(-D+Mp)
				-4.0*Math.sin(-2*D+M)
				-4.0*Math.sin(D)
				+ 3.0*Math.sin(Mp+2*F)
				+ -3.0*Math.sin(-2*Mp+2*F+2*OMEGA)
				+ -3.0*Math.sin(-D-M+Mp)
				+ -3.0*Math.sin(M+Mp)
				+ -3.0*Math.sin(-M+Mp+2*F+2*OMEGA)
				+ -3.0*Math.sin(2*D-M-Mp+2*F+2*OMEGA)
				+ -3.0*Math.sin(3*Mp+2*F+2*OMEGA)
				+ -3.0*Math.sin(2*D-M+2*F+2*OMEGA)
				);
		double deltaepsilon = 0.0001*arcsec*(
				(92025.0 + 8.9*T)*Math.cos(OMEGA)
				+ (5736.0 - 3.1*T)*Math.cos(-2*D+2*F+2*OMEGA)
				+ (977.0 - 0.5*T)*Math.cos(2*F+2*OMEGA)
				+ (-895.0 + 0.5*T)*Math.cos(2*OMEGA)
				+ (54.0 - 0.1*T)*Math.cos(M)
				+ -7.0*Math.cos(Mp)
				+ (224.0 - 0.6*T)*Math.cos(-2*D+M+2*F+2*OMEGA)
				+ 200.0*Math.cos(2*F+OMEGA)
				+ (129.0 - 0.1*T)*Math.cos(Mp+2*F+2*OMEGA)
				+ (-95.0 + 0.3*T)*Math.cos(-2*D-M+2*F+2*OMEGA)
				-70.0*Math.cos(-2*D+2*F+OMEGA)
				-53.0*Math.cos(-Mp+2*F+2*OMEGA)
				-33.0*Math.cos(Mp+OMEGA)
				+ 26.0*Math.cos(2*D-Mp+2*F+2*OMEGA)
				+ 32.0*Math.cos(-Mp+OMEGA)
				+ 27.0*Math.cos(Mp+2*F+OMEGA)
				-24.0*Math.cos(-2*Mp+2*F+OMEGA)
				+ 16.0*Math.cos(2*D+2*F+2*OMEGA)
				+ 13.0*Math.cos(2*Mp+2*F+2*OMEGA)
				-12.0*Math.cos(-2*D+Mp+2*F+2*OMEGA)
				+ -10.0*Math.cos(-Mp+2*F+OMEGA)
				+ -8.0*Math.cos(2*D-Mp+OMEGA)
				+ 7.0*Math.cos(-2*D+2*M+2*F+2*OMEGA)
				+ 9.0*Math.cos(M+OMEGA)
				+ 7.0*Math.cos(-2*D+Mp+OMEGA)
				+ 6.0*Math.cos(-M+OMEGA)
				+ 5.0*Math.cos(2*D-Mp+2*F+OMEGA)
				+ 3.0*Math.cos(2*D+Mp+2*F+2*OMEGA)
				+ -3.0*Math.cos(M+2*F+2*OMEGA)
				+ 3.0*Math.cos(-M+2*F+2*OMEGA)
				+ 3.0*Math.cos(2*D+2*F+OMEGA)
				+ -3.0*Math.cos(-2*D+2*Mp+2*F+2*OMEGA)
				+ -3.0*Math.cos(-2*D+Mp+2*F+OMEGA)
				+ 3.0*Math.cos(2*D-2*Mp+OMEGA)
				+ 3.0*Math.cos(2*D+OMEGA)
				+ 3.0*Math.cos(-2*D-M+2*F+OMEGA)
				+ 3.0*Math.cos(-2*D+OMEGA)
				+ 3.0*Math.cos(2*Mp+2*F+OMEGA)
				);
		limb.deltapsi = deltapsi;
		limb.deltaepsilon = deltaepsilon;
		return limb;
	}

	/**
	 * scheinbare ekliptikale Länge des Mondes
	 * @param jd
	 * @return
	 */
	private double moonApparentLongitude(double jd) {
		// Geometric longitude plus nutation in longitude; not wrapped, since moonExcessLongitude
		// wraps it later.
		limb = highAccuracyNutation(jd);		
		double deltapsi = limb.deltapsi;
		return moonLongitude(jd) + deltapsi;
	}

	/**
	 * geometrische ekliptikale Länge des Mondes
	 * @param jd
	 * @return
	 */
	private double moonLongitude(double jd) {
		// Mean longitude plus the summed periodic terms, converted from millionths of a degree to
		// radians.
		return moonMeanLongitude(jd) + moonSumL(jd)/1000000.0*degree;
	}




	private double moonMeanLongitude(double jd) {
		double T = meeusT(jd);
		return Mod2Pi((218.3164477 + 481267.88123421*T - 0.0015786*Math.pow(T, 2) + Math.pow(T, 3)/538841.0 - Math.pow(T, 4)/65194000.0) * degree);
	}


	/**
	 * @param jd
	 * @return true (apparent) obliquity of the ecliptic
	 */
	private double trueObliquityOfEcliptic(double jd) {
		// Mean obliquity plus nutation in obliquity, in radians.
		double mean_obliquity = meanObliquityOfEcliptic(jd);
		limb = highAccuracyNutation(jd);
		double deltaepsilon = limb.deltaepsilon;
		return mean_obliquity + deltaepsilon;
	}

	/**
	 * @param jd
	 * @return mean obliquity of the ecliptic
	 */
	private double meanObliquityOfEcliptic(double jd) {
		// U is T/100, so the tenth-degree polynomial runs in units of 10,000 Julian years; the
		// base 23°26'21.448" is given in degrees, arcminutes and arcseconds.
		double U = meeusT(jd)/100.0;
		double epsilon_0 = 23*degree + 26*arcmin + 21.448*arcsec
				+ (
						-4680.93*U
						- 1.55*Math.pow(U, 2)
						+ 1999.25*Math.pow(U, 3)
						- 51.38*Math.pow(U, 4)
						- 249.67*Math.pow(U, 5)
						- 39.05*Math.pow(U, 6)
						+ 7.12*Math.pow(U, 7)
						+ 27.87*Math.pow(U, 8)
						+ 5.79*Math.pow(U, 9)
						+ 2.45*Math.pow(U, 10)
						)*arcsec;
		return epsilon_0;
	}


	/**
	 * Länge des aufsteigenden Mondknotens
	 * @param jd
	 * @return omega im Bogenmaß
	 */
	private double meeusOmega(double jd) {
		// Lower-precision node longitude, used only for the Sun's apparent corrections; not
		// wrapped.
		return (125.04 - 1934.136*meeusT(jd))*degree;
	}

	/**
	 * Epoche J2000.0
	 * @param ephemeris_or_dynamic_time Zeitpunkt in ms
	 * @return Julianische Jahrhunderte seit 2000 January 1.5
	 */
	private double meeusT(double ephemeris_or_dynamic_time) {
		// JDE gives Julian days as seconds. Subtracting J2000.0 in seconds and dividing by a
		// Julian century in seconds gives T. Example: an input whose JDE equals 2451545 × 86400
		// gives T = 0.
		return (JDE(ephemeris_or_dynamic_time)-2451545.0*days)/juliancentury;
	}

	/**
	 * @param atomic_time Zeitpunkt in ms
	 * @return Julianisches Datum in Sekunden (gerundet)
	 */
	private double JD(double atomic_time) {
		// Julian date from the calendar fields in the default time zone, with no time offset
		// added. Returns -1 for year 0 or the October 1582 days that the reform skipped.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) atomic_time);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		if (year == 0) {
			return -1;
		}

		if (year == 1582 && month == 10 && day > 4 && day < 15) {
			// diese Tage gibt es wegen der gregorianischen Kalenderreform nicht
			return -1;
		}
		int y, m;
		// Treats January and February as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counted year.
		if (month > 2) {
			y = year;
			m = month + 1;
		} // January & February
		else {
			y = year - 1;
			m = month + 13;
		}
		// Day number for noon of the date. Example: 2000-01-01 gives y 1999 and m 14, so 730134 +
		// 428 + 1 + 1720995 = 2451558; the Gregorian step with alpha 19 then gives 2451545.
		double julian = Math.floor(Math.floor(365.25 * y) + Math.floor(30.6001 * m) + day + 1720995.0);

		// Dates from 15 October 1582 onward get the Gregorian century correction 2 - alpha +
		// alpha/4.
		if (day + 31 * (month + 12 * year) >= 15 + 31 * (10 + 12 * 1582)) {
			// ab 15.10.1582 - Gregorianischer Kalender
			int alpha = (int) Math.floor(y * 0.01);
			julian = julian + 2 - alpha + Math.floor(alpha * 0.25);
		}

		// Julian days start at noon. A morning hour takes the fraction from the previous day
		// number: 06:00 gives -0.25, so 0.75 with the day lowered by one, i.e. 2451544.75 for the
		// example above.
		double frac = hour / 24.0 - 0.5;
		if (frac < 0.0) {
			frac = frac + 1.0;
			julian = julian - 1;
		}
		frac = frac + (min + (sec / 60.0)) / 60.0 / 24.0;

		// Rounds to five decimal places of a day (about 0.86 s), then converts days to seconds.
		// This variant also rounds to whole seconds.
		double scaled = (julian + frac) * 100000;
		double rest = scaled - Math.floor(scaled);
		if (rest > 0.5)
			scaled = Math.floor(scaled) + 1.0;
		else
			scaled = Math.floor(scaled);
		return Math.round(scaled / 100000.0 * 24 * 60 * 60);
	}

	/**
	 * @param ephemeris_or_dynamic_time Zeitpunkt in ms
	 * @return Julianisches Ephemeridendatum in Sekunden (72 s Delta T)
	 */
	private double JDE(double ephemeris_or_dynamic_time) {
		// Same calculation as JD, but the instant is first moved 72 s later and the final seconds
		// are not rounded.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) ephemeris_or_dynamic_time);
		cal.add(Calendar.SECOND, 72);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		if (year == 0) {
			return -1;
		}

		if (year == 1582 && month == 10 && day > 4 && day < 15) {
			// diese Tage gibt es wegen der gregorianischen Kalenderreform nicht
			return -1;
		}
		int y, m;
		if (month > 2) {
			y = year;
			m = month + 1;
		} // January & February
		else {
			y = year - 1;
			m = month + 13;
		}
		double julian = Math.floor(Math.floor(365.25 * y) + Math.floor(30.6001 * m) + day + 1720995.0);

		if (day + 31 * (month + 12 * year) >= 15 + 31 * (10 + 12 * 1582)) {
			// 15/10/1582 
			int alpha = (int) Math.floor(y * 0.01);
			julian = julian + 2 - alpha + Math.floor(alpha * 0.25);
		}

		double frac = hour / 24.0 - 0.5;
		if (frac < 0.0) {				
			frac = frac + 1.0;
			julian = julian - 1;
		}
		frac = frac + (min + (sec / 60.0)) / 60.0 / 24.0;

		double scaled = (julian + frac) * 100000;
		double rest = scaled - Math.floor(scaled);
		if (rest > 0.5)
			scaled = Math.floor(scaled) + 1.0;
		else
			scaled = Math.floor(scaled);
		return (scaled / 100000.0 * 24 * 60 * 60);
	}

	/**
	 * Zeitpunkt (ms) der Mondphase f (0 = Neumond, 0.5 = Vollmond) nahe jd,
	 * verfeinert mit dem Sekantenverfahren
	 * @param jd Zeitpunkt in ms
	 * @param f Phase 0..1
	 * @return Zeitpunkt in ms
	 */
	private double moonPhase(double jd, double f) {
		// Secant search on the elongation. It starts from moonApproximatePhase, takes a second
		// sample 5 minutes later, and steps until the correction is under one second or 29 steps
		// are done. It returns the last estimate.
		double y1; // Koeffizient
		double y2; // Koeffizient
		double y; // Korrektur in Sekunden
		// Target elongation: 0 for new moon, π for full moon, π/2 and 3π/2 for the quarters.
		double offset_of_sun_and_moon_at_position = circle * f;

		Calendar start_time = Calendar.getInstance();
		Calendar start_time_plus5 = Calendar.getInstance();
		Calendar start_time_first_guess = Calendar.getInstance();

		start_time.setTimeInMillis((long) (moonApproximatePhase(jd, f)));
		start_time_plus5.setTimeInMillis(start_time.getTimeInMillis());
		start_time_plus5.add(Calendar.SECOND, (int) (minutes * 5.0)); // 5 Minuten später
		y1 = moonExcessLongitude(start_time.getTimeInMillis());
		y2 = moonExcessLongitude(start_time_plus5.getTimeInMillis());
		// A value more than π above the target is moved down by 2π. For f = 0 an elongation of
		// 6.28 becomes about -0.003, just before the target.
		if ((y1 - offset_of_sun_and_moon_at_position) > (degrees * 180))
			y1 = y1 - circle;
		if ((y2 - offset_of_sun_and_moon_at_position) > (degrees * 180))
			y2 = y2 - circle;
		// Springt die Mondlänge von 0/360 dann Umrechnung
		if (Math.abs(y1 - y2) > (degrees * 180)) {
			if (y1 < y2) {
				y2 = y2 - circle;
			} else {
				y1 = y1 - circle;
			}
		}
		y1 = y1 - offset_of_sun_and_moon_at_position;
		y2 = y2 - offset_of_sun_and_moon_at_position;
		start_time_first_guess.setTimeInMillis(start_time.getTimeInMillis());
		for (int i = 1; i < 30; i++) {
			// Secant step in seconds. Both timestamps are ms, so their difference / 1000 is
			// seconds. Example: y1 = -0.00074 and y2 = 0 with samples 300 s apart give y = -300,
			// moving the estimate 5 minutes later.
			y = (start_time.getTimeInMillis() - start_time_plus5
					.getTimeInMillis()) / 1000 * y1 / (y1 - y2);

			start_time_first_guess.setTimeInMillis(start_time
					.getTimeInMillis());
			// The step is truncated to whole seconds by the int cast.
			start_time_first_guess.add(Calendar.SECOND, (int) -y);
			if (Math.abs(y) < 1)
				break;

			// The previous estimate becomes the second secant point; y2 takes over the old y1 to
			// match it.
			start_time_plus5.setTimeInMillis(start_time.getTimeInMillis());
			start_time.setTimeInMillis(start_time_first_guess.getTimeInMillis());
			double yNew = moonExcessLongitude(start_time.getTimeInMillis())
			- offset_of_sun_and_moon_at_position;
			// Keeps the new residual on the same branch as y1 when the elongation wraps between
			// steps.
			if (Math.abs(yNew - y1) > (degrees * 180)) {
				if (yNew < y1) {
					y1 = y1 - circle;
				} else {
					yNew = yNew - circle;
				}
			}
			y2 = y1;
			y1 = yNew;
		}

		return start_time_first_guess.getTimeInMillis();
	}

	/**
	 * 
	 * @param jd
	 *            Zeitpunkt in ms
	 * @param k
	 *            Phase 0..1
	 * @return genäherter Zeitpunkt der Phase in ms
	 */
	private double moonApproximatePhase(double jd, double k) {
		double epoch = 2451550.09766;
		double synodic_month = 29.530588861; // laenge des synodischen Monats [days]
		double T;
		double jd0;

		// Steps back by the fraction k of a month in ms, so the integer lunation count below is
		// taken near the mean phase before the given time.
		jd0 = jd - k * lunarmonth * 1000.0;
		// Whole lunations since a reference, from elapsed seconds divided by the year length times
		// 12.3685 lunations per year, plus the phase fraction k.
		k = Math.round((JDE(jd0) - 211813441263.46)/year*12.3685) + k;
		T = k / 1236.85;
		// Mean phase time as a Julian day: epoch plus k synodic months, with small T², T³ and T⁴
		// terms where T = k/1236.85.
		jd = epoch + k * synodic_month + Math.pow(T, 2)*0.00015437 - Math.pow(T, 3)*0.000000150 + Math.pow(T, 4)*0.00000000073;
		return JDtoDate(jd);
	}

	/**
	 * Turns a Julian day into calendar fields and then into ms through a Calendar in the default
	 * time zone, so the fields are read as local wall time. The millisecond field stays at the
	 * value getInstance gave it, because the six-argument set does not touch it.
	 */
	private double JDtoDate(double jd) {
		double intpart, temp;
		double year, month, day, hour, minute, second, fractpart, rest;
		Calendar bcc = Calendar.getInstance();
		intpart = Math.floor(jd);
		fractpart = jd - intpart;
		// From JD 2299161 onward the Gregorian century correction is applied to the day number.
		if (intpart >= 2299161) {
			temp = Math.floor((intpart - 1867216 - 0.25) / 36524.25);
			intpart = intpart + 1 + temp - Math.floor(temp * 0.25);
		}

		// Adding 0.5 moves the day start from noon to midnight; a fraction of 1 or more carries
		// into the next day.
		fractpart = fractpart + 0.5;
		if (fractpart >= 1) {
			// next day
			fractpart = fractpart - 1;
			intpart = intpart + 1;
		}
		intpart = intpart + 1524;

		year = Math.floor((intpart - 2439870 - 122.1) / 365.25 + 6680);
		rest = intpart - Math.floor(365.25 * year);
		month = Math.floor(rest / 30.6001);

		// Tag berechnen
		day = Math.floor(rest - Math.floor(30.6001 * month));

		// Monat berechnen
		month = Math.floor(month - 1);
		if (month > 12)
			month = month - 12;
		year = Math.floor(year - 4715);
		if (month > 2) {
			year = year - 1;
		}
		if (year <= 0) {
			year = year - 1;
		}

		fractpart = fractpart * 24;
		hour = Math.floor(fractpart);
		fractpart = (fractpart - hour) * 60;
		minute = Math.floor(fractpart);
		fractpart = (fractpart - minute) * 60;
		second = Math.floor(fractpart);
		// Rounds the seconds up when the remainder is over half. A resulting 60 rolls into the
		// next minute because the default Calendar is lenient.
		if (fractpart - second > 0.5) {
			second = second + 1;
		}

		if (year < 0) {
			year = 0 - year;
		}

		bcc.set((int) year, (int) month - 1, (int) day, (int) hour, (int) minute, (int) second);

		return bcc.getTimeInMillis();
	}

	/**
	 * Entfernung Erde - Mond
	 * @param jd Zeitpunkt in ms
	 * @return Entfernung in Metern
	 */
	double moonDistance(double jd) {
		// Sum of cosine terms plus the constant mean distance, in metres. If all terms cancelled
		// the result would be 385,000.56 km. E and E*E scale the terms that depend on M.
		double D = moonMeanElongation(jd);
		double M = moonCalcSunMeanAnomaly(jd);
		double Mp = moonMeanAnomaly(jd);
		double F = moonArgumentOfLatitude(jd);
		double E = moonCalcEarthEccentricity(jd);
		double L = moonMeanLongitude(jd);
		return (-20905355.0*Math.cos(Mp) 
				-3699111.0*Math.cos(2*D-Mp) 
				-2955968.0*Math.cos(2*D) 
				-569925.0*Math.cos(2*Mp) 
				+ 48888.0*E*Math.cos(M) 
				-3149.0*Math.cos(2*F) 
				+ 246158.0*Math.cos(2*D-2*Mp) 
				-152138.0*E*Math.cos(2*D-M-Mp) 
				-170733.0*Math.cos(2*D+Mp) 
				-204586.0*E*Math.cos(2*D-M) 
				-129620.0*E*Math.cos(M-Mp) 
				+ 108743.0*Math.cos(D) 
				+ 104755.0*E*Math.cos(M+Mp) 
				+ 10321.0*Math.cos(2*D-2*F) 
				+ 79661.0*Math.cos(Mp-2*F) 
				-34782.0*Math.cos(4*D-Mp) 
				-23210.0*Math.cos(3*Mp) 
				-21636.0*Math.cos(4*D-2*Mp) 
				+ 24208.0*E*Math.cos(2*D+M-Mp) 
				+ 30824.0*E*Math.cos(2*D+M) 
				-8379.0*Math.cos(D-Mp) 
				-16675.0*E*Math.cos(D+M) 
				-12831.0*E*Math.cos(2*D-M+Mp) 
				-10445.0*Math.cos(2*D+2*Mp) 
				-11650.0*Math.cos(4*D) 
				+ 14403.0*Math.cos(2*D-3*Mp) 
				-7003.0*E*Math.cos(M-2*Mp) 
				+ 10056.0*E*Math.cos(2*D-M-2*Mp) 
				+ 6322.0*Math.cos(D+Mp) 
				-9884.0*E*E*Math.cos(2*D-2*M) 
				+ 5751.0*E*Math.cos(M+2*Mp) 
				-4950.0*E*E*Math.cos(2*D-2*M-Mp) 
				+ 4130.0*Math.cos(2*D+Mp-2*F) 
				-3958.0*E*Math.cos(4*D-M-Mp) 
				+ 3258.0*Math.cos(3*D-Mp) 
				+ 2616.0*E*Math.cos(2*D+M+Mp) 
				-1897.0*E*Math.cos(4*D-M-2*Mp) 
				-2117.0*E*E*Math.cos(2*M-Mp) 
				+ 2354.0*E*E*Math.cos(2*D+2*M-Mp) 
				-1423.0*Math.cos(4*D+Mp) 
				-1117.0*Math.cos(4*Mp) 
				-1571.0*E*Math.cos(4*D-M) 
				-1739.0*Math.cos(D-2*Mp) 
				-4421.0*Math.cos(2*Mp-2*F) 
				+ 1165.0*E*E*Math.cos(2*M+Mp) 
				+ 8752.0*Math.cos(2*D-Mp-2*F)
				+ 385000560.0
				);
	}

	/**
	 * Both arguments and results are ms. If the phase search lands before t, it is repeated from
	 * one synodic month later (lunarmonth × 1000 ms), so the result is not earlier than t.
	 */
	double newMoon(double t) {
		double nm;
		nm = moonPhase(t, 0);
		if (nm < t)
			nm = moonPhase(t + lunarmonth*1000, 0);
		return nm;
	}

	/**
	 * Unlike newMoon and fullMoon, this returns whatever moonPhase finds and may give a time
	 * before t.
	 */
	double firstQuarterMoon(double t) {
		return moonPhase(t, 0.25);
	}

	/**
	 * Same forward check as newMoon, with phase 0.5.
	 */
	double fullMoon(double t) {
		double nm;

		nm = moonPhase(t, 0.5);
		if (nm < t)
			nm = moonPhase(t + lunarmonth*1000, 0.5);
		return nm;
	}


	double lastQuarterMoon(double t) {
		return moonPhase(t, 0.75);
	}

	/**
	 * Julian day at 0h UT. Only the four-year leap rule is applied, with no century correction, so
	 * it matches the Gregorian calendar from 1 March 1900 to 28 February 2100. Example: 2000-01-01
	 * gives 2414956.5 + 36159 + 428 + 1 = 2451544.5.
	 */
	private double CalcJD(int day, int month, int year) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		year -= 1900;
		month += 1;
		return 2414956.5 + (int) (year * 365.25) + (int) (month * 30.6001) + day;
	}

	/**
	 * Returns the sidereal time at which the sidereal clock meets the event time. The clock starts
	 * at gmst0 and advances factor × 24.07 h over the interval; the event time is interpolated
	 * linearly from v1 to v2. Example: gmst0 6, v1 10, v2 12, factor 1 gives (240.7 - 12)/22.07 ≈
	 * 10.36.
	 */
	private double InterpolateGMST(double gmst0, double v1, double v2, double factor) {
		double scaled = factor * 24.07;
		return (scaled * v1 - gmst0 * (v2 - v1)) / (scaled + v1 - v2);
	}

	private double sqr(double a) {
		return a * a;
	}

	/**
	 * Mutable record passed by reference. Ecl2Equ, Equ2Altaz and GeoEqu2TopoEqu write into and
	 * return the same instance, so a Coor passed in is changed by the call.
	 */
	private static class Coor {
		// Koordinatenstruktur für Himmelskörper
		private double lon; // Länge
		private double lat; // Breite
		private double x; // Abstand in den 3 Achsen
		private double y;
		private double z;
		private double radius; // Berechnete Radien
		private double anomalyMean; // Mittlere Anomalie
		private double distance; // Entfernung in km
		private double diameter; // Durchmesser
		private double phase;
		private String sign; // Zodiak-Zeichen
		private double ra; // Gerade Aufsteigung [RAD]
		private double azimuth; // Azimuth
		private double dec; // Deklination
		private double decGeocentric; // Deklination
		private double alt; // Höhe
		private double parallax; // Horizontale Parallaxe
		private double moonAge; // Mondalter als Winkel
		private String moonPhase;
		private double orbitLon; // Mond
		private double raGeocentric;
		private double raTopocentric;
		private double decTopocentric;
		private double distanceTopocentric;
	}

	/**
	 * Raw values are UT hours that may lie outside 0..24. After the timezone step they are local
	 * hours in 0..24, and for the Moon 0.0 means no event.
	 */
	private static class Riseset {
		// Ereigniszeiten in Stunden
		private double rise; // Aufgang
		private double transit; // Kulmination
		private double set; // Untergang
	}

	/**
	 * ra and decl are in radians and come from the apparent-position helpers; deltapsi and
	 * deltaepsilon are nutation in radians from highAccuracyNutation.
	 */
	private static class MoonLimb {
		private double ra;
		private double decl;
		private double deltapsi;
		private double deltaepsilon;
	}
}
