/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): the media files
 * (photos, thumbnails, videos) behind the links in its data file and the uploads made at run time.
 */
package apistub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Serves /media/... paths: uploaded files as they came, and for the links of the data file a small PNG
 * drawn for the path (a colour of its own, larger for a _large link) or, for a video link,
 * a minimal MP4 header.
 */
public class Media {
	public static final String PREFIX = "media/";

	/** Paths (relative to the server root) the data file links to. */
	private final Set<String> mKnown = new HashSet<String>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Map<String, String> mUploadTypes = new HashMap<String, String>();

	/** Records a link of the data file when it points into this server's media. */
	public void know(String url) {
		if (url.startsWith(ApiServer.BASE_URL + PREFIX)) {
			mKnown.add(url.substring(ApiServer.BASE_URL.length()));
		}
	}

	/** Stores an uploaded file and returns its absolute URL. */
	public String store(String path, byte[] data, String contentType) {
		mUploads.put(path, data);
		mUploadTypes.put(path, contentType);
		return ApiServer.BASE_URL + path;
	}

	public void clear() {
		mKnown.clear();
		mUploads.clear();
		mUploadTypes.clear();
	}

	/** Answers the file at the call's path, or 404. */
	public void serve(Call call) throws IOException {
		String path = call.path();
		if (mUploads.containsKey(path)) {
			call.send(200, mUploadTypes.get(path), mUploads.get(path));
		} else if (!mKnown.contains(path)) {
			call.fail(404, "No such file: " + path);
		} else if (path.endsWith(".png")) {
			call.send(200, "image/png", drawPng(path));
		} else if (path.endsWith(".mp4")) {
			call.send(200, "video/mp4", mp4Header());
		} else {
			call.fail(404, "No such file: " + path);
		}
	}

	/** The content type an uploaded file's first bytes show (JPEG, PNG, MP4), else the given one. */
	public static String sniff(byte[] data, String given) {
		if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if (data.length > 8 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
			return "video/mp4";
		}
		return given == null ? "application/octet-stream" : given;
	}

	private static byte[] drawPng(String path) throws IOException {
		int width = 320;
		int height = 240;
		if (path.contains("_large")) {
			width = 640;
			height = 480;
		}
		int hash = path.hashCode();
		Color base = new Color((hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
		int light = base.brighter().getRGB();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// A light disc on the path's colour, drawn pixel by pixel (no graphics environment needed).
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = (x - width / 2.0) / (width / 4.0);
				double dy = (y - height / 2.0) / (height / 4.0);
				image.setRGB(x, y, dx * dx + dy * dy <= 1 ? light : base.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An ISO base media "ftyp" box: the start of an MP4 file, enough for a player to name the type. */
	private static byte[] mp4Header() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
				'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
	}
}
