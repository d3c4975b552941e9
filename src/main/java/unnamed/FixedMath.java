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
	    InputStream inputstream = Application.instance.getClass().getResourceAsStream("/math.bin");
	    DataInputStream datainputstream = new DataInputStream(inputstream);
		try
		{

			int i = datainputstream.readShort();
		    sineTable = new int[i];
		    for(int j = 0; j < i; j++)
			{
		        sineTable[j] = datainputstream.readInt();
			}

		    i = datainputstream.readShort();
		    int treeSize = datainputstream.readShort();
		    arcsinTable = new int[i + treeSize];
		    for(int k = 0; k < i + treeSize; k++)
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
	  	int i = 0;
        int k = (a >> 16) & 0xff;
        int j = a & 0xffff;
        i += ((sineTable[k] ^ (0x10000 - j)) & 0x8000000) == 0 ? (int) (((long) sineTable[k] * (long) (0x10000 - j)) >> 16) : -(int) (((long) -sineTable[k] * (long) (0x10000 - j)) >> 16);
        i += ((sineTable[k + 1] ^ j) & 0x8000000) == 0 ? (int) (((long) sineTable[k + 1] * (long) j) >> 16) : -(int) (((long) -sineTable[k + 1] * (long) j) >> 16);
        return i;
	}

	public static final int asin(int a)
	{

		int i = 0;
		int j = 0;

		boolean neg = false;
		if(a < 0)
		{
			a = -a;
			neg = true;
		}

		// Values below 0.75 use the first part of the table, the rest a coarser second part
		if(a < 49152)
		{
            i = (int) (((long) a * (long) ratio) >> 16);
        }
        else
        {
            i = (a - 49152) * 768;
            j = 65;
		}


        int l = 0;
		if(i >= 12582912)
		{
		    l = 0x400000;
		}
		else
		{
        	int k = i >= 0 ? i >> 16 : -(-i >> 16);
        	int i1 = i & 0xffff;
        	l += ((arcsinTable[j + k] ^ (0x10000 - i1)) & 0x8000000) == 0 ? (int) (((long) arcsinTable[j + k] * (long) (0x10000 - i1)) >> 16) : -(int) (((long) -arcsinTable[j + k] * (long) (0x10000 - i1)) >> 16);
        	l += ((arcsinTable[j + k + 1] ^ i1) & 0x8000000) == 0 ? (int) (((long) arcsinTable[j + k + 1] * (long) i1) >> 16) : -(int) (((long) -arcsinTable[j + k + 1] * (long) i1) >> 16);
        }

        return (neg ? -l : l);
	}

	public static final int sqrt(int a)
	{

	  	int k = 0;
        int bitmask = a > 0x10000 ? a : 0x10000;
        int l1 = a;
        do
        {
            long l2 = ((long) bitmask * (long) ((k << 1) + bitmask)) >> 16;
            if(l2 <= (long) l1)
            {
                l1 = (int) ((long) l1 - l2);
                k += bitmask;
            }
            bitmask >>= 1;
        } while(bitmask != 0);

        return k;
	}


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
