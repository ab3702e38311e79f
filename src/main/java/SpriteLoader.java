import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader {
	private static InputStream stream;
	private static byte data[];
	public int offsets[];

	/**
	 * Loads s images into arr, starting at index n of the file; arr needs at least s slots.
	 */
	public void loadFrames(Image arr[], String name, int n, int s) {
		int off = 0;
		int len = 1;
		try {
			stream = this.getClass().getResourceAsStream(
					new StringBuffer().append("").append(name).toString());
			DataInputStream dataReader = new DataInputStream(stream);
			// header: image count, then a little-endian 16-bit size per image
			int nImages = (int) dataReader.readUnsignedByte();
			offsets = new int[nImages];
			for (int i = 0; i < nImages; i++) {
				byte lowerByte = dataReader.readByte();
				byte upperByte = dataReader.readByte();
				// & binds tighter than |, so only the low byte is masked; bytes 0x10 and 0x02 give
				// 528.
				offsets[i] = (int) (((int) upperByte << 8) | (int) lowerByte
						& 255);
				if (i <= s)
					len += 2;
			}
			for (int i = 0; i < n; i++) {
				// Each image is followed by one extra byte, hence the + 1.
				dataReader.readFully(new byte[offsets[i] + 1]);
			}

			for (int i = 0; i < s; i++) {
				data = null;
				data = new byte[(offsets[n + i])];
				dataReader.readFully(data);
				arr[i] = Image.createImage(data, 0, data.length);
				dataReader.readByte();
				len += offsets[n + i] + 1;
			}
		} catch (Exception e) {
			// On any failure the remaining arr slots stay unset, so loadImage can return null.
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	public Image loadImage(String name, int imageIndex, int imagesNumber) {
		Image i = null;
		Image arr[] = new Image[1];
		loadFrames(arr, name, imageIndex, imagesNumber);
		i = arr[0];
		return i;
	}
}
