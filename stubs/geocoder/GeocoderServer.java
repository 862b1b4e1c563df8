/*
 * Stand-in for the geocoding servers the app talks to (ArcGIS World GeocodeServer and OpenStreetMap
 * Nominatim), which these machines cannot reach. It serves HTTPS on this machine for both host
 * names, with a certificate made at start-up by keytool, and answers the called paths alone from
 * the place list places.tsv beside it. A reverse lookup farther than 300 km from every listed place
 * answers as the real services do where they find no address.
 *
 * Start: java stubs/geocoder/GeocoderServer.java [--dir target/geocoder] [--port 443] [--services arcgis,nominatim]
 * Then point the app's JVM at it: -Djdk.net.hosts.file=stubs/geocoder/hosts
 *   -Djavax.net.ssl.trustStore=target/geocoder/truststore.p12 -Djavax.net.ssl.trustStorePassword=geocoder
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GeocoderServer
{
	static final String ARCGIS = "geocode.arcgis.com", NOMINATIM = "nominatim.openstreetmap.org";
	static final String PASSWORD = "geocoder";
	static final List<String[]> places = new ArrayList<>();
	static final List<String> services = new ArrayList<>();
	// Columns of places.tsv
	static final int NAME = 0, ROAD = 1, NUMBER = 2, POSTCODE = 3, KIND = 4, COUNTY = 5, COUNTRY = 6,
			LAT = 7, LON = 8, SOUTH = 9, NORTH = 10, WEST = 11, EAST = 12;

	public static void main(String[] args) throws Exception
	{
		Map<String, String> options = new HashMap<>(Map.of("--dir", "target/geocoder", "--port", "443", "--services", "arcgis,nominatim"));
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			options.put(args[i], args[i + 1]);
		}
		services.addAll(List.of(options.get("--services").split(",")));
		Path here = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/geocoder/GeocoderServer.java")).toAbsolutePath().getParent();
		for (String line : Files.readAllLines(here.resolve("places.tsv")))
		{
			if (!line.startsWith("#") && !line.isBlank())
			{
				places.add(line.split("\t", -1));
			}
		}

		File dir = new File(options.get("--dir"));
		dir.mkdirs();
		File keyStore = makeCertificate(dir);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore))
		{
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(options.get("--port"))), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", GeocoderServer::handle);
		server.start();
		System.out.println("geocoder ready on port " + options.get("--port") + ", services " + services);
	}

	/**
	 * Key pair and certificate for both host names, and a trust store holding the certificate; made
	 * once in the folder, so that a restart keeps what a running client already trusts.
	 */
	static File makeCertificate(File dir) throws Exception
	{
		File keyStore = new File(dir, "geocoder.p12"), cert = new File(dir, "geocoder.crt"), trustStore = new File(dir, "truststore.p12");
		if (trustStore.exists())
		{
			return keyStore;
		}
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		run(keytool, "-genkeypair", "-alias", "geocoder", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + ARCGIS, "-ext", "SAN=dns:" + ARCGIS + ",dns:" + NOMINATIM,
				"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD);
		run(keytool, "-exportcert", "-alias", "geocoder", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "geocoder", "-file", cert.getPath(),
				"-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
		return keyStore;
	}

	static void run(String... command) throws Exception
	{
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
		{
			throw new IOException(String.join(" ", command) + ": " + output);
		}
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String service = host.equals(ARCGIS) ? "arcgis" : host.equals(NOMINATIM) ? "nominatim" : "";
		// A host left out of --services answers 503 to every path, which lets one service be
		// switched off; the real ArcGIS and Nominatim hosts do not switch off this way.
		if (!services.contains(service))
		{
			send(exchange, 503, "text/plain", "service unavailable");
			return;
		}
		String gs = "/arcgis/rest/services/World/GeocodeServer/";
		if (service.equals("arcgis") && path.equals(gs + "suggest"))
		{
			StringBuilder json = new StringBuilder("{\"suggestions\":[");
			int max = Integer.parseInt(query.getOrDefault("maxSuggestions", "5"));
			// Suggestions come only from places.tsv, through the every-word-contained rule in
			// match and in file order; ArcGIS searches its own data and ranks what it finds.
			List<Integer> found = match(query.getOrDefault("text", ""), max);
			for (int i : found)
			{
				// The magicKey is just the row index in places.tsv, which findAddressCandidates
				// parses back; ArcGIS hands out opaque keys.
				json.append(i == found.get(0) ? "" : ",").append("{\"text\":").append(quote(label(places.get(i))))
						.append(",\"magicKey\":\"").append(i).append("\",\"isCollection\":false}");
			}
			send(exchange, 200, "application/json", json.append("]}").toString());
		}
		else if (service.equals("arcgis") && path.equals(gs + "findAddressCandidates"))
		{
			String json = "{\"candidates\":[]}";
			try
			{
				String[] p = places.get(Integer.parseInt(query.getOrDefault("magicKey", "")));
				json = "{\"candidates\":[{\"address\":" + quote(label(p)) + ",\"location\":{\"x\":" + p[LON] + ",\"y\":" + p[LAT]
						+ "},\"extent\":{\"xmin\":" + p[WEST] + ",\"ymin\":" + p[SOUTH] + ",\"xmax\":" + p[EAST] + ",\"ymax\":" + p[NORTH] + "}}]}";
			}
			catch (RuntimeException unknownKey)
			{
				// empty answer
			}
			send(exchange, 200, "application/json", json);
		}
		else if (service.equals("arcgis") && path.equals(gs + "reverseGeocode"))
		{
			String[] lonLat = query.getOrDefault("location", "0,0").split(",");
			String[] p = nearest(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
			send(exchange, 200, "application/json", p == null ? "{\"error\":{\"code\":400,\"message\":\"Cannot perform query. Invalid query parameters.\","
					+ "\"details\":[\"Unable to find address for the specified location.\"]}}" : "{\"address\":{\"LongLabel\":" + quote(label(p)) + "}}");
		}
		else if (service.equals("nominatim") && path.equals("/search"))
		{
			StringBuilder json = new StringBuilder("[");
			// Nominatim search here is likewise limited to places.tsv in file order, without
			// ranking.
			List<Integer> found = match(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "10")));
			for (int i : found)
			{
				String[] p = places.get(i);
				json.append(i == found.get(0) ? "" : ",").append("{\"display_name\":").append(quote(label(p)))
						.append(",\"lat\":\"").append(p[LAT]).append("\",\"lon\":\"").append(p[LON])
						.append("\",\"boundingbox\":[\"").append(p[SOUTH]).append("\",\"").append(p[NORTH]).append("\",\"")
						.append(p[WEST]).append("\",\"").append(p[EAST]).append("\"]}");
			}
			send(exchange, 200, "application/json", json.append("]").toString());
		}
		else if (service.equals("nominatim") && path.equals("/reverse"))
		{
			String[] p = nearest(Double.parseDouble(query.getOrDefault("lat", "0")), Double.parseDouble(query.getOrDefault("lon", "0")));
			if (p == null)
			{
				send(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reversegeocode><error>Unable to geocode</error></reversegeocode>");
				return;
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reversegeocode><result lat=\"")
					.append(p[LAT]).append("\" lon=\"").append(p[LON]).append("\">").append(escape(label(p))).append("</result><addressparts>");
			String[][] parts = {{"road", p[ROAD]}, {"house_number", p[NUMBER]}, {"postcode", p[POSTCODE]}, {p[KIND], p[NAME]},
					{"county", p[COUNTY]}, {"country", p[COUNTRY]}};
			for (String[] part : parts)
			{
				if (!part[1].isEmpty())
				{
					xml.append('<').append(part[0]).append('>').append(escape(part[1])).append("</").append(part[0]).append('>');
				}
			}
			send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</addressparts></reversegeocode>").toString());
		}
		else
		{
			send(exchange, 404, "text/plain", "not found");
		}
	}

	/** Indices of the places whose label and name hold every word of the text, case-insensitive. */
	static List<Integer> match(String text, int max)
	{
		List<Integer> found = new ArrayList<>();
		String[] words = plain(text).trim().split("[\\s,]+");
		for (int i = 0; i < places.size() && found.size() < max; i++)
		{
			String place = label(places.get(i)).toLowerCase(Locale.ROOT);
			// with and without accents, and with German umlauts written out as the app sends them
			String haystack = plain(place) + " " + place.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
			boolean all = !text.isBlank();
			for (String word : words)
			{
				all &= haystack.contains(word);
			}
			if (all)
			{
				found.add(i);
			}
		}
		return found;
	}

	static String plain(String s)
	{
		return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** The nearest listed place, or null when none lies within 300 km. */
	static String[] nearest(double lat, double lon)
	{
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] p : places)
		{
			double pLat = Math.toRadians(Double.parseDouble(p[LAT])), pLon = Math.toRadians(Double.parseDouble(p[LON]));
			double la = Math.toRadians(lat), lo = Math.toRadians(lon);
			double distance = Math.acos(Math.min(1, Math.sin(la) * Math.sin(pLat) + Math.cos(la) * Math.cos(pLat) * Math.cos(lo - pLon)));
			if (distance < bestDistance)
			{
				bestDistance = distance;
				best = p;
			}
		}
		return bestDistance * 6371 > 300 ? null : best;
	}

	/** "road number, postcode name, county, country" */
	static String label(String[] p)
	{
		String street = (p[ROAD] + " " + p[NUMBER]).trim();
		return (street.isEmpty() ? "" : street + ", ") + (p[POSTCODE] + " " + p[NAME]).trim() + ", " + p[COUNTY] + ", " + p[COUNTRY];
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> query = new HashMap<>();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	static String quote(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
