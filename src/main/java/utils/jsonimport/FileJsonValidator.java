package utils.jsonimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A JSON document stream validator reading from a file.
 */
public class FileJsonValidator extends JsonValidator {

	private String filePath;
	private InputStream inputStream = null;
	/**
	 * Chunks are read 64 KiB at a time.
	 */
	private byte[] buffer = new byte[64 * 1024];

	public FileJsonValidator(String filePath) throws FileNotFoundException {
		this.filePath = filePath;
		open();
	}

	private void open() throws FileNotFoundException {
		File f = new File(this.filePath);

		// The file length in bytes.
		this.totalSize = f.length();
		this.parsedPosition = 0;

		inputStream = new FileInputStream(f);
	}

	@Override
	protected String readChunk() {
		try {
			int read = inputStream.read(buffer);
			// End of file and read errors both return an empty string, which validate treats as
			// end of input.
			if (read <= 0) {
				return "";
			}

			return new String(buffer, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public boolean close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e1) {
				return false;
			}
		}
		return true;
	}
}
