package com.soldanex.soldanex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/* The ogg playback engine reads in a sequential stream of data with the initial instantiation of the oggSync
 * object.  This class is a simple wrapper that randomly seeks a stream from a filesystem and
 * does simple decryption, allowing the rest of the logic to behave in a manner similar to before.
 * 
 * It uses a simple exclusive or on each byte.
 */

public class KeyedFileReader {
	private InputStream stream = null;
	private RandomAccessFile file = null;
	private String key;
	private Boolean keyed = false;
	
	/**
	 * An empty key leaves the file read as it is. Otherwise the reader starts at plaintext offset
	 * 0.
	 */
	public KeyedFileReader(String path, String key) throws IOException {
		// initialize the reader and stream
		file = new RandomAccessFile(path, "r");
		stream = new FileInputStream(file.getFD());
		// store the key to use for simple encryption
		if(key.length() > 0) {
			this.key = key;
			keyed = true;
			this.seekTo(0);
		}
	}
	
	/*
	 * Every 1024 byte block of the keyed file starts with a byte that is not data.  It will be necessary to 
	 * advance the file pointer and read beyond the block to obtain sufficient data. 
	 */
	public int readBytes(byte[] buffer, int offset, int count) throws IOException {
		if(!keyed) {
			return stream.read(buffer, offset, count);
		} else {
			long pos = this.getPosition(); // position on the unencrypted file
			long rpos = file.getFilePointer(); // position on the encrypted file
			
			// extra bytes to read, one for each block boundary the read will cross
			int headerBytes = (int)Math.ceil((count + rpos) / 1024.0) - (int)Math.ceil(rpos / 1024.0);
			
			// read the encrypted data
			byte[] preBuffer = new byte[count + headerBytes];
			byte[] keyBuffer = key.getBytes();
			int index = 0, readwrite = 0;
			int bytesRead = stream.read(preBuffer, 0, headerBytes + count);
			if(bytesRead < 0) {
				return bytesRead;
			}
			for(index = 0, readwrite=0; index < bytesRead; index++) {
				// Key bytes are indexed by plaintext position, so the output does not depend on
				// how reads are split.
				if((index + rpos) % 1024 != 0) {
					// we aren't on a block header now, so proceed with xor to unencrypted
					int keyIndex = (int)((readwrite+pos) % key.length());
					int cipherByte = preBuffer[index];
					int b = keyBuffer[keyIndex] ^ cipherByte;
					buffer[readwrite + offset] = (byte)b;
					readwrite++;
				}
			}

			// May return fewer bytes than count.
			return readwrite;
		}
	}

	public long getPosition() throws IOException {
		if(!keyed) {
			return file.getFilePointer();
		} else {
			// determine the unencrypted-file address
			long rpos = file.getFilePointer();
			rpos-=1024; // remove one encrypted block that's at the beginning of the file
			// Inverse of seekTo: raw 3026 gives 2002 - 2 = 2000.
			return (rpos - (int)Math.ceil(rpos / 1024.0));
		}		
	}

	public void seekTo(long unencrpos) throws IOException{		
		if(!keyed) {
			file.seek(unencrpos);
		} else {
			// advance the position past every encrypted block header
			int headerBytes = (int)Math.ceil(unencrpos / 1024.0);
			// Plaintext 2000 crosses 2 header bytes: 1024 + 2000 + 2 = 3026.
			file.seek(1024 + unencrpos + headerBytes); // skip the leading block as well
		}
	}
	
	public long getLength() throws IOException {
		if(!keyed) {
			return file.length();
		} else {			
			long rlen = file.length();
			// calculate the real length based on the encrypted file length
			rlen -= 1024; // remove one encrypted block that's at the beginning of the file
			// A raw length of 3072 leaves 2048, and minus 2 header bytes gives 2046.
			rlen -= (int)Math.ceil(rlen / 1024.0); // remove each subsequent block header byte
			return rlen;
		}
	}

	public void close() throws IOException {
		if(stream != null) {
			stream.close();
		}
		if(file != null) {
			file.close();
		}
		stream = null;
		file = null;
	}
}
