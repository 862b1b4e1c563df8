package de.th.mooncalcorg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Instants (UTC) of the moon's perigees and apogees of one year, in time order. The mean instant
 * comes from the number k of anomalistic months since 2000 (whole for a perigee, .5 for an
 * apogee), corrected by the periodic terms of the arguments D, M and F (Meeus, Astronomical
 * Algorithms, chapter 50); the result in dynamical time is turned into UT with the same Delta T
 * that Mondverlauf uses.
 */
public class PerigeeApogeeCalculator
{
	private static final double DEG = Math.PI / 180.0;
	private static final double DELTA_T_DAYS = 68.75 / 86400.0;  // wie in Mondverlauf

	// Perigee terms: coefficient, multiples of D, M, F; the first coefficients grow with T
	private static final double[][] PERIGEE = {
			{-1.6769, 2, 0, 0}, {0.4589, 4, 0, 0}, {-0.1856, 6, 0, 0}, {0.0883, 8, 0, 0},
			{-0.0773, 2, -1, 0}, {0.0502, 0, 1, 0}, {-0.0460, 10, 0, 0}, {0.0422, 4, -1, 0},
			{-0.0256, 6, -1, 0}, {0.0253, 12, 0, 0}, {0.0237, 1, 0, 0}, {0.0162, 8, -1, 0},
			{-0.0145, 14, 0, 0}, {0.0129, 0, 0, 2}, {-0.0112, 3, 0, 0}, {-0.0104, 10, -1, 0},
			{0.0086, 16, 0, 0}, {0.0069, 12, -1, 0}, {0.0066, 5, 0, 0}, {-0.0053, 2, 0, 2},
			{-0.0052, 18, 0, 0}, {-0.0046, 14, -1, 0}, {-0.0041, 7, 0, 0}, {0.0040, 2, 1, 0},
			{0.0032, 20, 0, 0}, {-0.0032, 1, 1, 0}, {0.0031, 16, -1, 0}, {-0.0029, 4, 1, 0},
			{0.0027, 9, 0, 0}, {0.0027, 4, 0, 2}, {-0.0027, 2, -2, 0}, {0.0024, 4, -2, 0},
			{-0.0021, 6, -2, 0}, {-0.0021, 22, 0, 0}, {-0.0021, 18, -1, 0}, {0.0019, 6, 1, 0},
			{-0.0018, 11, 0, 0}, {-0.0014, 8, 1, 0}, {-0.0014, 4, 0, -2}, {-0.0014, 6, 0, 2},
			{0.0014, 3, 1, 0}, {-0.0014, 5, 1, 0}, {0.0013, 13, 0, 0}, {0.0013, 20, -1, 0},
			{0.0011, 3, 2, 0}, {-0.0011, 4, -2, 2}, {-0.0010, 1, 2, 0}, {-0.0009, 22, -1, 0},
			{-0.0008, 0, 0, 4}, {0.0008, 6, 0, -2}, {0.0008, 2, 1, -2}, {0.0007, 0, 2, 0},
			{0.0007, 0, -1, 2}, {0.0007, 2, 0, 4}, {-0.0006, 0, -2, 2}, {-0.0006, 2, 2, -2},
			{0.0006, 24, 0, 0}, {0.0005, 4, 0, -4}, {0.0005, 2, 2, 0}, {-0.0004, 1, -1, 0}};

	private static final double[][] APOGEE = {
			{0.4392, 2, 0, 0}, {0.0684, 4, 0, 0}, {0.0456, 0, 1, 0}, {0.0426, 2, -1, 0},
			{0.0212, 0, 0, 2}, {-0.0189, 1, 0, 0}, {0.0144, 6, 0, 0}, {0.0113, 4, -1, 0},
			{0.0047, 2, 0, 2}, {0.0036, 1, 1, 0}, {0.0035, 8, 0, 0}, {0.0034, 6, -1, 0},
			{-0.0034, 2, 0, -2}, {0.0022, 2, -2, 0}, {-0.0017, 3, 0, 0}, {0.0013, 4, 0, 2},
			{0.0011, 8, -1, 0}, {0.0010, 4, -2, 0}, {0.0009, 10, 0, 0}, {0.0007, 3, 1, 0},
			{0.0006, 0, 2, 0}, {0.0005, 2, 1, 0}, {0.0005, 2, 2, 0}, {0.0004, 6, 0, 2},
			{0.0004, 6, -2, 0}, {0.0004, 10, -1, 0}, {-0.0004, 5, 0, 0}, {-0.0004, 4, 0, -2},
			{0.0003, 0, 1, 2}, {0.0003, 12, 0, 0}, {0.0003, 2, -1, 2}, {-0.0003, 1, -1, 0}};

	// T-dependent parts of the coefficients: index of the term and its factor of T
	private static final double[][] PERIGEE_T = {{4, -0.00019}, {5, -0.00013}, {7, -0.00011}};
	private static final double[][] APOGEE_T = {{2, -0.00011}, {3, -0.00011}};

	private final ArrayList<Date> perigeeList = new ArrayList<>();
	private final ArrayList<Date> apogeeList = new ArrayList<>();

	public PerigeeApogeeCalculator(int year)
	{
		int kStart = (int) Math.floor((year - 1999.97) * 13.2555) - 1;
		int kEnd = (int) Math.ceil((year + 1 - 1999.97) * 13.2555) + 1;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int k = kStart; k <= kEnd; k++)
		{
			addIfInYear(perigeeList, jde(k), year, cal);
			addIfInYear(apogeeList, jde(k + 0.5), year, cal);
		}
	}

	public ArrayList<Date> getApogeeList()	{return apogeeList;}

	public ArrayList<Date> getPerigeeList()	{return perigeeList;}

	private static void addIfInYear(ArrayList<Date> list, double jde, int year, Calendar cal)
	{
		// Julian day to Unix milliseconds, dynamical time to UT
		Date date = new Date(Math.round((jde - DELTA_T_DAYS - 2440587.5) * 86400000.0));
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) == year)
		{
			list.add(date);
		}
	}

	/**
	 * Julian Ephemeris Day of the perigee (whole k) or apogee (k + 0.5).
	 */
	static double jde(double k)
	{
		boolean apogee = k % 1 != 0;
		double[][] terms = apogee ? APOGEE : PERIGEE, tTerms = apogee ? APOGEE_T : PERIGEE_T;
		double t = k / 1325.55;
		double t2 = t * t, t3 = t2 * t, t4 = t3 * t;
		double jde = 2451534.6698 + 27.55454989 * k - 0.0006691 * t2 - 0.000001098 * t3 + 0.0000000052 * t4;
		double d = (171.9179 + 335.9106046 * k - 0.0100383 * t2 - 0.00001156 * t3 + 0.000000055 * t4) * DEG;
		double m = (347.3477 + 27.1577721 * k - 0.0008130 * t2 - 0.0000010 * t3) * DEG;
		double f = (316.6109 + 364.5287911 * k - 0.0125053 * t2 - 0.0000148 * t3) * DEG;
		double[] coefficient = new double[terms.length];
		for (int i = 0; i < terms.length; i++)
		{
			coefficient[i] = terms[i][0];
		}
		for (double[] tTerm : tTerms)
		{
			coefficient[(int) tTerm[0]] += tTerm[1] * t;
		}
		for (int i = 0; i < terms.length; i++)
		{
			jde += coefficient[i] * Math.sin(terms[i][1] * d + terms[i][2] * m + terms[i][3] * f);
		}
		return jde;
	}
}
