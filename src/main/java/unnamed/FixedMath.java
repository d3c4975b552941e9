/*
 * Fixed-point maths on 16.16 ints: table-based sine and arcsine with linear interpolation, a
 * bitwise square root, and a parser from decimal strings. loadTables must run before sin or asin,
 * since both read the static tables it fills from a resource.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FixedMath
{
	public static int[] sineTable= null;
	public static int[] arcsinTable= null;

	private static final int ratio = FixedMath.parseFixed("85.33333");

	// Reads both lookup tables from /math.bin
	public static final void loadTables()
	{
	    // Format: a short count and that many ints for sineTable, then two shorts whose sum sizes
	    // arcsinTable, then its ints. On IOException the method returns and the tables may be left
	    // partly filled.
	    InputStream inputstream = Application.instance.getClass().getResourceAsStream("/math.bin");
	    DataInputStream datainputstream = new DataInputStream(inputstream);
		try
		{

			int count = datainputstream.readShort();
		    sineTable = new int[count];
		    for(int j = 0; j < count; j++)
			{
		        sineTable[j] = datainputstream.readInt();
			}

		    count = datainputstream.readShort();
		    int secondCount = datainputstream.readShort();
		    arcsinTable = new int[count + secondCount];
		    for(int k = 0; k < count + secondCount; k++)
		    {
		        arcsinTable[k] = datainputstream.readInt();
		    }
		    datainputstream.close();

		}
		catch(IOException ioexception)
		{
			return;
		}

		return;
	}

	// Sine, with 256.0 a full turn: linear interpolation between neighbouring entries of the sine table
	public static final int sin(int a)
	{
	  	int result = 0;
        // Masking to 0..255 wraps any angle into one turn. Reading index + 1 means sineTable needs
        // at least 257 entries.
        int index = (a >> 16) & 0xff;
        int fraction = a & 0xffff;
        result += ((sineTable[index] ^ (0x10000 - fraction)) & 0x8000000) == 0 ? (int) (((long) sineTable[index] * (long) (0x10000 - fraction)) >> 16) : -(int) (((long) -sineTable[index] * (long) (0x10000 - fraction)) >> 16);
        result += ((sineTable[index + 1] ^ fraction) & 0x8000000) == 0 ? (int) (((long) sineTable[index + 1] * (long) fraction) >> 16) : -(int) (((long) -sineTable[index + 1] * (long) fraction) >> 16);
        return result;
	}

	public static final int asin(int a)
	{

		int position = 0;
		int tableStart = 0;

		boolean neg = false;
		if(a < 0)
		{
			a = -a;
			neg = true;
		}

		// Values below 0.75 use the first part of the table, the rest a coarser second part
		if(a < 49152)
		{
            // Example: a = 0.5 (32768) gives a position of about 42.67 (2796202), interpolating
            // entries 42 and 43. Inputs below 0.75 stay under 64.0.
            position = (int) (((long) a * (long) ratio) >> 16);
        }
        else
        {
            // The second part starts at entry 65; a from 0.75 up to 1.0 maps to 0 up to 192.0, the
            // cutoff tested next.
            position = (a - 49152) * 768;
            tableStart = 65;
		}


        int result = 0;
		// Inputs of 1.0 or more give 0x400000, which is 64.0, a quarter of sin's 256-unit turn.
		if(position >= 12582912)
		{
		    result = 0x400000;
		}
		else
		{
        	int index = position >= 0 ? position >> 16 : -(-position >> 16);
        	int fraction = position & 0xffff;
        	result += ((arcsinTable[tableStart + index] ^ (0x10000 - fraction)) & 0x8000000) == 0 ? (int) (((long) arcsinTable[tableStart + index] * (long) (0x10000 - fraction)) >> 16) : -(int) (((long) -arcsinTable[tableStart + index] * (long) (0x10000 - fraction)) >> 16);
        	result += ((arcsinTable[tableStart + index + 1] ^ fraction) & 0x8000000) == 0 ? (int) (((long) arcsinTable[tableStart + index + 1] * (long) fraction) >> 16) : -(int) (((long) -arcsinTable[tableStart + index + 1] * (long) fraction) >> 16);
        }

        return (neg ? -result : result);
	}

	/**
	 * Greedy bit-by-bit root. Each pass tries adding bitmask to root, where (root + bitmask)^2 -
	 * root^2 = bitmask * (2*root + bitmask), keeps it if that fits in the remainder, then halves
	 * bitmask. Example a = 4.0: trying 4.0 costs 16, which is too much; 2.0 costs exactly 4.0 and
	 * empties the remainder, so the result is 2.0. Negative input returns 0.
	 */
	public static final int sqrt(int a)
	{

	  	int root = 0;
        int bitmask = a > 0x10000 ? a : 0x10000;
        int remainder = a;
        do
        {
            long trial = ((long) bitmask * (long) ((root << 1) + bitmask)) >> 16;
            if(trial <= (long) remainder)
            {
                remainder = (int) ((long) remainder - trial);
                root += bitmask;
            }
            bitmask >>= 1;
        } while(bitmask != 0);

        return root;
	}


	/**
	 * Digits build an integer; d becomes 1 at the '.' and gains a factor of 10 per later digit, so
	 * value / d is the number. Example "0.5": value 5, d 10, (5 << 16) / 10 = 32768. A '-'
	 * anywhere negates, other characters are skipped, and "2." has d 1 so it takes the integer
	 * path.
	 */
	public static final int parseFixed(String s)
	{


		boolean neg = false;
		long value = 0;
		int d=0;

		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);

			if(c == '.')
			{
				d = 1;
			}
			else if(c == '-')
			{
				neg = true;
			}
			else if(c >= '0' && c <= '9')
			{
				value *= 10;
				d *= 10;
				value += (c-48);
			}



		}

		if(neg)
		{
			value = -value;
		}

		if(d > 1)
		{
			return (int) (((long) (int) value << 16) / d);
		}

		if((int) value < 0)
		{
		 	return -((-((int) value))<<16);
		}

		return (int) value << 16;
	}

}
