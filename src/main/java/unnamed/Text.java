/*
 * Loads one language's strings from a resource file and serves them by numeric id. The file starts
 * with two shorts, then each language's key and name, then one table of strings per language.
 * loadStrings keeps only the current language's table and stores each string re-encoded as UTF
 * bytes, which getString decodes on every call. The language comes from the device locale on first
 * load, from setLanguage, or from a saved short.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Text
{
  public static  int currentLanguage = -1;
  public static  int stringCount = 0;
  public static  int languageCount = 0;
  public static  String[] languageKeys;
  public static  String[] languageNames;
  public static  byte[][] stringData;
  public static  String resourcePath;

  public static final String currentKey() {
    return languageKeys[currentLanguage];
  }

  public static final void loadStrings(String path) {
    resourcePath = path;
    InputStream is = Application.instance.getClass().getResourceAsStream(path);
    DataInputStream dis = new DataInputStream(is);
    try {
      languageCount = dis.readShort();
      stringCount = dis.readShort();
      // The arrays are allocated only on the first load, so reloads through setLanguage reuse
      // them.
      if (languageKeys == null) {
        languageKeys = new String[languageCount];
        languageNames = new String[languageCount];
        stringData = new byte[stringCount][];
      }
      for (int i = 0; i < languageKeys.length; i++) {
        languageKeys[i] = dis.readUTF();
        languageNames[i] = dis.readUTF();
      }
      if (currentLanguage == -1) {
        detectLanguage();
      }
      int offset = 0;
      int iEntry = 0;
      // skip the tables of earlier languages, keep the current one
      for (int lang = 0; lang <= currentLanguage; lang++) {
        for (int r = 0; r < stringCount; r++) {
          // With tables of 100 strings and currentLanguage 2, this reads 300 strings and keeps
          // only the last 100.
          String entry = dis.readUTF();
          if (lang == currentLanguage) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dao = new DataOutputStream(bao);
            dao.writeUTF(entry);
            stringData[r] = bao.toByteArray();
          }
        }
      }
      dis.close();
      is.close();
    }
    catch (IOException ioe) {
    }
  }

  public static final void detectLanguage() {
    String raw = System.getProperty("microedition.locale");
    if (raw != null) {
      for (int i = 0; i < languageCount; i++) {
        // The first key that prefixes the locale wins, so key order matters; no match falls back
        // to language 0.
        if (raw.startsWith(languageKeys[i])) {
          currentLanguage = i;
          break;
        }
      }
    }
    if (currentLanguage == -1)
      currentLanguage = 0;
  }

  public static final void setLanguage(int selectedIndex) {
    currentLanguage = selectedIndex;
    loadStrings(resourcePath);
  }

  /**
   * Sets the index only; the strings change when loadStrings or setLanguage runs next.
   */
  public static final void readLanguage(DataInputStream dis)  throws IOException {
    try {
      currentLanguage = dis.readShort();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static final void writeLanguage(DataOutputStream dos) {
    try {
      dos.writeShort(currentLanguage);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Ids outside 0..stringCount-1 return a marker string instead of throwing.
   */
  public static final String getString(int stringID) {
    if ((stringID >= 0) && (stringID < stringCount))
      try {
          ByteArrayInputStream bai = new ByteArrayInputStream(stringData[stringID]);

          DataInputStream dta = new DataInputStream(bai);

        return dta.readUTF();
      }
      catch (Exception exception) {
        return exception.toString();
      }
    return "XX LANGUAGE ERROR XX";
  }
}
