/*
 * Reads the profile, level, and luma width and height from an H.264 sequence parameter set held in
 * a byte array. parse walks the SPS fields in order and skips the ones it doesn't keep, using
 * nextBits for fixed-width reads and repeated one-bit reads for Exp-Golomb ue(v) and se(v) values.
 * nextBits advances the shared bit cursor currentOperatedOffset by every bit it returns, so
 * parsing is strictly sequential and one parse must finish before another starts on the same
 * instance. Reads past the available bytes return 0 without moving the cursor, so truncated input
 * yields zeros rather than an exception.
 */
package com.akamai.media.decoder;

public class NALSPSParser {

	private int m_profileID;
	private int m_levelID;
	private int m_picWidthSampleLuma;
	private int m_picHeightSampleLuma;

	/**
	 * Bit position of the next read, counted from the start of buffer; advanced inside nextBits.
	 */
	private int currentOperatedOffset = 0;

	public int getProfileId() {
		return m_profileID;
	}

	public int getLevelId() {
		return m_levelID;
	}

	public int getWidth() {
		return m_picWidthSampleLuma;
	}

	public int getHeight() {
		return m_picHeightSampleLuma;
	}

	/**
	 * Always returns true. Fields that are not reached keep the zeros set here.
	 */
	public boolean parse(byte[] buffer, int sizeInBytes) {

		m_profileID = 0;
		m_levelID = 0;
		m_picWidthSampleLuma = 0;
		m_picHeightSampleLuma = 0;
		// profile_idc is read at bit 40, skipping the first five bytes.
		currentOperatedOffset = 40;

		long low32BitsMask = 0xFFFFFFFFL;
		long longCodeNum;

		m_profileID = nextBits(buffer,currentOperatedOffset,8,sizeInBytes);
		// nextBits has already moved past the profile byte. This extra 8 skips the following byte,
		// so the level is read from bits 56 to 63.
		currentOperatedOffset += 8;
		m_levelID = nextBits(buffer,currentOperatedOffset,8,sizeInBytes);

		int codeNum = 0;
		int leadingZeroBits = 0;
		// seq_parameter_set_id 0 ue(v)
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
		// For each ue(v), the loop counts leading zeros, and its last one-bit read also consumes
		// the terminating 1; the next read then takes that many suffix bits. For 00101 there are
		// two zeros and the suffix 01, so codeNum is (1<<2)-1+1 = 4. Values that aren't needed are
		// read only to move the cursor.
		nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

		// Only these profiles carry the chroma format, bit depth and scaling matrix fields that
		// are read next.
		if ((m_profileID == 100) || (m_profileID == 110) || (m_profileID == 122) || (m_profileID == 144) || (m_profileID == 244)
				|| (m_profileID == 44) || (m_profileID == 83) || (m_profileID == 86) || (m_profileID == 118) || (m_profileID == 128)
				|| (m_profileID == 138) || (m_profileID == 139) || (m_profileID == 134) || (m_profileID == 135)) {
			int chromaFormatIdc = 0;

			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
			codeNum = (1 << leadingZeroBits) -1 + nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			chromaFormatIdc = codeNum;

			// Chroma format 3 adds one flag bit, which is skipped here.
			if (chromaFormatIdc == 3) {
				currentOperatedOffset +=1;
			}
			// bit_depth_luma_minus8 0 ue(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
			nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			// bit_depth_chroma_minus8 0 ue(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
			nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			// qpprime_y_zero_transform_bypass_flag 0 u(1)
			currentOperatedOffset +=1;
			// seq_scaling_matrix_present_flag 0 u(1)
			int seq_scaling_matrix_present_flag = (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) != 0)?1:0;

			if (seq_scaling_matrix_present_flag != 0) {

				// 4:4:4 (chroma format 3) sends 12 lists: six 4x4, then six 8x8.
				for (int i=0;i<((chromaFormatIdc != 3) ? 8 : 12);i++) {
					// seq_scaling_list_present_flag[ i ] 0 u(1)
					int seq_scaling_list_present_flag = (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) != 0)? 1 : 0;
					if (seq_scaling_list_present_flag != 0) {
						if (i < 6) {
							// ScalingList( ScalingList4x4[ i ], 16, UseDefaultScalingMatrix4x4Flag[ i ] )
							SkipScalingList(16, buffer, currentOperatedOffset, sizeInBytes);
						} else {
							// ScalingList( ScalingList8x8[ i - 6 ], 64, UseDefaultScalingMatrix8x8Flag[ i - 6 ] )
							SkipScalingList(64, buffer, currentOperatedOffset, sizeInBytes);
						}

					}
				}
			}

		}
		// log2_max_frame_num_minus4 0 ue(v)
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
		nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

		// pic_order_cnt_type 0 ue(v)
		int pic_order_cnt_type = 0;
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes) == 0) && (leadingZeroBits < 32); leadingZeroBits++);
		codeNum = (1 << leadingZeroBits) -1 + nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
		pic_order_cnt_type = codeNum;

		// Type 0 has one ue(v) field. Type 1 has a flag, two se(v) values, a count and that many
		// se(v) values. Other types add nothing. The se(v) values are skipped with the same loop,
		// since only their bit length matters here.
		if (pic_order_cnt_type == 0) {
			// log2_max_pic_order_cnt_lsb_minus4 0 ue(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)== 0) && (leadingZeroBits < 32); leadingZeroBits++);
			nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
		} else if (pic_order_cnt_type == 1) {
			// delta_pic_order_always_zero_flag 0 pic_order_cnt_type u(1)
			currentOperatedOffset+=1;
			// offset_for_non_ref_pic 0 se(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
			nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			// offset_for_top_to_bottom_field 0 se(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
			nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			//num_ref_frames_in_pic_order_cnt_cycle 0 ue(v)
			for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
			codeNum = (1 << leadingZeroBits) -1 + nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

			int num_ref_frames_in_pic_order_cnt_cycle = codeNum;
			// The loop also stops at the end of the data, so a large count from truncated input
			// ends early.
			for (int i=0;i<num_ref_frames_in_pic_order_cnt_cycle && currentOperatedOffset < 8 * sizeInBytes;i++) {
				// offset_for_ref_frame[i] 0 se(v)
				for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
				nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
			}
		}

		// max_num_ref_frames 0 ue(v)
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
		nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);
		// gaps_in_frame_num_value_allowed_flag 0 u(1)
		currentOperatedOffset +=1;

		// pic_width_in_mbs_minus1 0 ue(v) u(1)
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 128); leadingZeroBits++);
		// The same ue(v) decode in long arithmetic, with the power of two kept to its low 32 bits
		// and up to 128 leading zeros allowed. Example: codeNum 79 gives a width of 80*16 = 1280.
		longCodeNum = (((long)1 << leadingZeroBits) & low32BitsMask) - 1;
		longCodeNum += nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

		int pic_width_in_mbs_minus1 = (int)longCodeNum;

		m_picWidthSampleLuma = (short)((pic_width_in_mbs_minus1 + 1) * 16);

		// pic_height_in_map_units_minus1 0 ue(v) ue(v)
		for (leadingZeroBits=0; (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 128); leadingZeroBits++);
		longCodeNum = (((long)1 << leadingZeroBits) & low32BitsMask) - 1;
		longCodeNum += nextBits(buffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

		int pic_height_in_map_units_minus1 = (int)longCodeNum;
		// frame_mbs_only_flag 0 u(1) u(1)
		int frame_mbs_only_flag = (nextBits(buffer,currentOperatedOffset,1,sizeInBytes)!=0)? 1 : 0;

		// Example: 67 gives 68*16 = 1088. Without frame_mbs_only_flag a map unit is a field pair,
		// so 33 gives 2*34*16 = 1088.
		m_picHeightSampleLuma = ((2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1)) << 4;
		// A computed height of exactly 128 is reported as 120.
		if (m_picHeightSampleLuma == 128)
			m_picHeightSampleLuma = 120;
		return true;
	}

	/**
	 * Reads readingBitsCount bits, most significant first, starting at bit skipBitsCount, and
	 * advances the cursor by that count. A request that is zero, negative, over 32 bits or out of
	 * range returns 0 and leaves the cursor unchanged.
	 */
	private int nextBits(byte buffer[], int skipBitsCount, int readingBitsCount, int maxByteCount) {

		// reject reads outside the available data
		int availableBitsCount = 8 * Math.min(maxByteCount, buffer.length);
		if (readingBitsCount == 0 || readingBitsCount < 0)
			return 0;
		if (readingBitsCount > 32)
			return 0;
		if (skipBitsCount > availableBitsCount)
			return 0;
		if (skipBitsCount + readingBitsCount > availableBitsCount)
			return 0;
		long value = 0;
		int readIndex = skipBitsCount >>> 3;
		int bitOffset = skipBitsCount % 8;

		// Shifting by bitOffset puts the first wanted bit at 0x80, the only bit tested each step,
		// so the byte's sign extension doesn't affect the result.
		long currentByte = buffer[readIndex] << bitOffset;
		int bitsLeftInByte = 8 - bitOffset;

		int bitsRead = 0;

		for (; bitsRead < readingBitsCount; bitsRead++) {
			value <<= 1;
			if ((currentByte & 0x80) != 0)
				value |= 1;

			currentByte <<= 1;
			// The next byte is loaded only if more bits are wanted, so a read that ends on a byte
			// boundary never touches the following byte.
			if (--bitsLeftInByte == 0 && bitsRead + 1 < readingBitsCount) {
				/* go to a new byte */
				currentByte = buffer[++readIndex];
				bitsLeftInByte = 8;
			}
		}

		currentOperatedOffset += readingBitsCount;
		return ((int)value);
	}

	/**
	 * Consumes one scaling list of numberOfElements deltas to move the cursor; the values are not
	 * kept. Each delta is se(v): an odd codeNum k maps to (k+1)/2 and an even one to -k/2, so 3
	 * gives 2 and 4 gives -2.
	 */
	private void SkipScalingList(int numberOfElements, byte byBuffer[], int offset, int sizeInBytes) {
	int lastScale = 0;
	int nextScale = 0;
	int leadingZeroBits = 0;
	
	nextScale = lastScale = 8;

    for(int i=0; i<numberOfElements; i++) {
        if(nextScale!=0) {
        	for (leadingZeroBits=0; (nextBits(byBuffer,currentOperatedOffset,1,sizeInBytes)==0) && (leadingZeroBits < 32); leadingZeroBits++);
    		int value = (1 << leadingZeroBits)-1 + nextBits(byBuffer,currentOperatedOffset,leadingZeroBits,sizeInBytes);

    		if( (value&0x01)!=0 ) {
    			value = value/2 + 1;
    		} else {
    			value = (value>>1)*-1;
    		}

           // Wraps into 0 to 255. For example, a last scale of 8 with delta -8 gives 0, after
           // which no more deltas are read and the remaining entries keep lastScale.
           nextScale = (lastScale + value + 256) % 256;

        }

        lastScale = (nextScale == 0) ? lastScale : nextScale;

    }  

}

}
