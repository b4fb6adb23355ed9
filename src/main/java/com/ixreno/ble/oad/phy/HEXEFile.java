/*
 * Reads an Intel HEX style firmware image from app assets or a file path and splits it into
 * partitions. Each extended linear address record that follows data closes one partition, and an
 * end of file or start linear address record closes the last. Each partition keeps its byte size,
 * a 16-bit CRC, a computed flash address and its data cut into 20-byte pieces grouped 16 to a
 * block. A caller steps through the image with nextPartition, sends that partition's getCmd, then
 * pulls pieces with next; a null from next marks the end of a block or of the partition, where a
 * device response is awaited. The partition cursor starts at -1, so nextPartition must be called
 * before next.
 */
package com.ixreno.ble.oad.phy;

import android.content.Context;
import android.util.Log;

import com.ixreno.api.DataUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

class HEXEFile {
	private static final String TAG = "HEXEFile";

	private static final byte	RECORD_TYPE_DATA								= (byte) 00;
	private static final byte	RECORD_TYPE_END_OF_FILE					= (byte) 01;
	private static final byte	RECORD_TYPE_EXTENDED_SEGMENT_ADDRESS	= (byte) 02;
	private static final byte	RECORD_TYPE_START_SEGMENT_ADDRESS	= (byte) 03;
	private static final byte	RECORD_TYPE_EXTENDED_LINEAR_ADDRESS		= (byte) 04;
	private static final byte	RECORD_TYPE_START_LINEAR_ADDRESS		= (byte) 05;

	// Response
	static final byte[] RSP_START_OTA		 			= { 0x00, (byte) 0x81 };
	static final byte[] RSP_FILE_COMPLETE 				= { 0x00, (byte) 0x83 };
	static final byte[] RSP_OF_PARTITION_CMD	 	= { 0x00, (byte) 0x84 };
	static final byte[] RSP_PARTITION_COMPLETE	= { 0x00, (byte) 0x85 };
	/**
	 * The log lines in Partition.next name 00 87 as awaited after each block, 00 85 after a
	 * partition that is not the last, and 00 83 after the whole file.
	 */
	static final byte[] RSP_BLOCK_COMPLETE				= { 0x00, (byte) 0x87 };

	// Total size of all partitions
	private int	mTotalSize;
	private final List<Partition>	mPartitions		= new ArrayList<>();
	// Cursor to postion of partitions
	private int	mPartitionPos									= -1;

	/**
	 * Returns null when context is null, or when reading or parsing throws, after printing the
	 * stack trace; a name ending in neither .hex nor .hexe throws InvalidParameterException
	 * instead.
	 */
	static HEXEFile create(Context context, String file, boolean assets) {
		if (context == null) {
			return null;
		}
		if (! file.endsWith(".hexe") && ! file.endsWith(".hex")) {
			throw new InvalidParameterException("PHY OAD file must be .hex or .hexe.");
		}
		HEXEFile hexeFile = null;
		try {
			hexeFile = new HEXEFile(context, file, assets);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hexeFile;
	}

	private HEXEFile(Context context, String file, boolean assets) throws IOException {
		extractData(context, file, assets);
	}

	/**
	 * pos holds the flash address of the last partition closed by an address record and feeds
	 * calculateFlashAddr for the next one; addr gathers the start address and sb the data, both as
	 * hex text. Fields are read at fixed offsets, so each trimmed line must be a full record with
	 * a one-character lead mark; types 02 and 03 are skipped.
	 */
	private void extractData(Context context, String file, boolean assets) throws IOException {
		InputStream is = null;
		int pos = 0;
		if (assets) {
			is = context.getAssets().open(file);
		} else {
			is = new FileInputStream(new File(file));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		int blockNum = 0;
		String addr = "";
		StringBuffer sb = new StringBuffer();

		try {
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// record_length = line[1:3]
			// load_offset = line[3:7]
			// record_type = line[7:9]
			// data = line[9:9+record_length*2]
			// checksum = line[9+record_length*2:11+record_length*2]
			int record_type = Integer.valueOf(line.substring(7, 9), 16);
			if (record_type == RECORD_TYPE_DATA) {
				int record_length = Integer.valueOf(line.substring(1, 3), 16);
				// Only the first data record after an address record adds its 16-bit load offset,
				// so address 0001 followed by offset 2000 makes addr 00012000; with no prior
				// address record addr holds just the four offset digits.
				if (blockNum == 0) {
					addr += line.substring(3, 7);
					blockNum++;
				}
				// Only the data field is kept; records are joined in file order with no check that
				// their offsets are contiguous.
				sb.append(line.substring(9, 9 + record_length * 2));
			} else if (record_type == RECORD_TYPE_END_OF_FILE) {
				int partitionIndex = mPartitions.size();
				int flash_addr = calculateFlashAddr(partitionIndex, pos);
				log("extractData() - 222 partitionIndex=" + partitionIndex + ", flash_addr=" + flash_addr);
				Partition partition = new Partition(partitionIndex, flash_addr, addr, sb.toString());
				mPartitions.add(partition);
				break;
			} else if (record_type == RECORD_TYPE_EXTENDED_LINEAR_ADDRESS) {
				// The partition is stored before addr is replaced, and only if data was gathered,
				// so a leading address record creates no empty partition.
				if (sb.length() > 0) {
					int partitionIndex = mPartitions.size();
					int flash_addr = calculateFlashAddr(partitionIndex, pos);
					pos = flash_addr;
					log("extractData() - 111 partitionIndex=" + partitionIndex + ", flash_addr=" + flash_addr);
					Partition partition = new Partition(partitionIndex, flash_addr, addr, sb.toString());
					mPartitions.add(partition);
				}
				// These four data digits are the upper 16 address bits.
				addr = line.substring(9, 13);
				blockNum = 0;
				sb = new StringBuffer();
			} else if (record_type == RECORD_TYPE_START_LINEAR_ADDRESS) {
				// Closes the final partition like an end of file record; both break out, so any
				// later lines are never read.
				int partitionIndex = mPartitions.size();
				int flash_addr = calculateFlashAddr(partitionIndex, pos);
				log("extractData() - 222 partitionIndex=" + partitionIndex + ", flash_addr=" + flash_addr);
				Partition partition = new Partition(partitionIndex, flash_addr, addr, sb.toString());
				mPartitions.add(partition);
				break;
			}
		}
		} finally {
			reader.close();
		}
		// Summed after parsing so totalSize covers every stored partition.
		for (Partition partition : mPartitions) {
			mTotalSize += partition.size;
		}
	}

	/**
	 * Places a partition after the previous one: pos plus the previous size rounded down to a
	 * multiple of 4, plus 16. With pos 0 and a previous size of 102, 102 + 16 - 2 gives 116. The
	 * first partition gets pos, which is still 0 then.
	 */
	private int calculateFlashAddr(int partitionIndex, int pos) {
		int flash_addr = pos;
		if (partitionIndex > 0) {
			int prev_size = mPartitions.get(partitionIndex - 1).size;
			flash_addr += prev_size + Partition.MAX_SIZE_OF_BLOCK - prev_size % (Partition.MAX_SIZE_OF_BLOCK / 4);
		}
		return flash_addr;
	}

	/**
	 * Pieces come from the partition chosen by the last nextPartition call; past the last
	 * partition this returns null.
	 */
	byte[] next() {
		if (mPartitionPos < mPartitions.size()) {
			return mPartitions.get(mPartitionPos).next();
		}
		Log.e(TAG, "next() 111 - return null");
		return null;
	}

	/**
	 * Pre-increments, so the first call returns partition 0 and each call past the last returns
	 * null while the cursor keeps rising.
	 */
	Partition nextPartition() {
		mPartitionPos ++;
		log("nextPartition() - mPartitionPos=" + mPartitionPos);
		if (mPartitionPos < mPartitions.size()) {
			return mPartitions.get(mPartitionPos);
		}
		return null;
	}

	int partitionCount() {
		return mPartitions.size();
	}

	int totalSize() {
		return mTotalSize;
	}

	/**
	 * Non-static so its logging can read the outer cursor and partition list.
	 */
	class Partition {
		final int								index;
		final int								flash_addr;
		final String						addr;
		final int								size;
		final int 							checksum;
		/**
		 * Each block holds up to 16 pieces; blockGroupPos and blockChildPos point at the next
		 * piece to send.
		 */
		final List<List<byte[]>>	blocks		= new ArrayList<>();
		int blockGroupPos;
		int blockChildPos;

		// Max length of Sub-data
		static final int	MAX_LEN_OF_SUB_DATA	= 20;
		// Max size of block
		static final int	MAX_SIZE_OF_BLOCK	= 16;
		static final int	PARTITION_CMD_LEN	= 16;


		Partition(int index, int flash_addr, String addr, String data) {
			byte[] bytes = DataUtil.hexToByteArray(data);
			this.index	= index;
			this.addr = addr;
			// Counts bytes, at two hex digits each.
			this.size = data.length() / 2;
			this.flash_addr = flash_addr;
			this.checksum = checkSum(0, bytes);
			initBlocks(bytes);
			log(toString());
		}

		// Divide full data into blocks
		private void initBlocks(byte[] bytes) {
			// A block is stored when it fills or at the last piece, so 35 pieces give blocks of
			// 16, 16 and 3, and no pieces give no blocks.
			List<byte[]> subDataList = DataUtil.splitData(bytes, MAX_LEN_OF_SUB_DATA);
			List<byte[]> block = null;
			for (int i = 0; i < subDataList.size(); i ++) {
				if (i % MAX_SIZE_OF_BLOCK == 0) {
					block = new ArrayList<>();
				}
				block.add(subDataList.get(i));
				if ((i + 1) % MAX_SIZE_OF_BLOCK == 0 || (i == subDataList.size() - 1)) {
					this.blocks.add(block);
				}
			}
		}

		/**
		 * Bitwise reflected CRC-16 with polynomial 0xA001, starting from crc, which the
		 * constructor passes as 0. Each byte is made unsigned, XORed into the low bits and shifted
		 * out eight times; from 0, the single byte 0x01 yields 0xC0C1. Results stay within 16
		 * bits.
		 */
		int checkSum(int crc, byte[] data) {
			int[] poly	= { 0, 0xA001 };
			byte[] dataCopy = new byte[data.length];
			for (int j = 0;  j < data.length; j ++) {
				dataCopy[j] = data[j];
			}
			for (int value : dataCopy) {
				if (value < 0) {
					value += 256;
				}
				crc ^= value;
				for (int i = 8; i != 0; i--) {
					if ((crc & 0x0001) != 0) {
						crc >>= 1;
						crc ^= poly[1];
					} else {
						crc >>= 1;
					}
				}
			}
			return crc;
		}

		/**
		 * Builds the 16-byte partition command: 0x02, the index, flash_addr little-endian in bytes
		 * 2 to 5, addr bytes from offset 6, size little-endian in 10 to 13, then the CRC low and
		 * high bytes. A flash_addr of 116 gives 74 00 00 00.
		 */
		byte[] getCmd() {
			byte[] ret = new byte[PARTITION_CMD_LEN];
			ret[0] = (byte) 0x02; // Cmd
			ret[1] = (byte) index;
			ret[2] = (byte) (flash_addr & 0xff);
			ret[3] = (byte) (flash_addr >> 8 & 0xff);
			ret[4] = (byte) (flash_addr >> 16 & 0xff);
			ret[5] = (byte) (flash_addr >> 24 & 0xff);
			byte[] addrBytes = DataUtil.hexToReversedByteArray(addr);
			System.arraycopy(addrBytes, 0, ret, 6, addrBytes.length);
			// Size
			ret[10] = (byte) (size & 0xff);
			ret[11] = (byte) (size >> 8 & 0xff);
			ret[12] = (byte) (size >> 16 & 0xff);
			ret[13] = (byte) (size >> 24 & 0xff);
			// checksum
			ret[14] = (byte) (checksum & 0xff);
			ret[15] = (byte) (checksum >> 8 & 0xff);
			return ret;
		}

		/**
		 * After a block's last piece, the next call logs the awaited response, moves to the next
		 * block and returns null, so null means a block ended; once every block is passed, each
		 * call returns null.
		 */
		byte[] next() {
			if (blockGroupPos < blocks.size()) {
				List<byte[]> block = blocks.get(blockGroupPos);
				if (blockChildPos < block.size()) {
					return block.get(blockChildPos++);
				} else {
					if (blockGroupPos < blocks.size() - 1) {
						log("next() - PHY OTA Parition-" + mPartitionPos + " block-" + blockGroupPos + " 发送完毕，等待设备回复OTA response: 00 87");
					} else {
						if (mPartitionPos < mPartitions.size() - 1) {
							log("next() - PHY OTA Parition-" + mPartitionPos + " 发送完毕，等待设备回复OTA response: 00 85");
						} else {
							log("next() - PHY OTA文件发送完毕，等待设备回复OTA response: 00 83");
						}
					}
					blockGroupPos ++;
					blockChildPos = 0;	// Reset to next block
				}
			} else {
				Log.e(TAG, "next() 222 - return null");
				return null;
			}
			return null;
		}

		@Override
		public String toString() {
			return "Partition ["
					+ "index=" + index
					+ ", addr=0x" + addr
					+ ", flash_addr=0x" + String.format("%08X", flash_addr)
					+ ", size=0x" + String.format("%08X", size)
					+ ", checksum=0x" + String.format("%08X", checksum)
					+ "]";
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}
}
