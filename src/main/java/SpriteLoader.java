import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader {
	private static InputStream stream;
	private static byte data[];
	public int sizes[];

	/**
	 * Loads imagesNumber images into arr, starting at index imageIndex of the file; arr needs at least
	 * imagesNumber slots.
	 */
	public void loadFrames(Image arr[], String name, int imageIndex, int imagesNumber) {
		try {
			stream = this.getClass().getResourceAsStream(name);
			DataInputStream dataReader = new DataInputStream(stream);
			// header: image count, then a little-endian 16-bit size per image
			int nImages = dataReader.readUnsignedByte();
			sizes = new int[nImages];
			for (int i = 0; i < nImages; i++) {
				byte lowerByte = dataReader.readByte();
				byte upperByte = dataReader.readByte();
				// & binds tighter than |, so only the low byte is masked; bytes 0x10 and 0x02 give
				// 528.
				sizes[i] = upperByte << 8 | lowerByte & 255;
			}
			for (int i = 0; i < imageIndex; i++) {
				// Each image is followed by one extra byte, hence the + 1.
				dataReader.readFully(new byte[sizes[i] + 1]);
			}

			for (int i = 0; i < imagesNumber; i++) {
				data = new byte[sizes[imageIndex + i]];
				dataReader.readFully(data);
				arr[i] = Image.createImage(data, 0, data.length);
				dataReader.readByte();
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
		Image arr[] = new Image[1];
		loadFrames(arr, name, imageIndex, imagesNumber);
		return arr[0];
	}
}
