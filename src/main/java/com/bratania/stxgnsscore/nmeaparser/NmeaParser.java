package com.bratania.stxgnsscore.nmeaparser;

import android.util.Log;

import text.StringFormat;
import app.nmea2.SatelliteSentence;
import app.nmea2.SatelliteViewSentence;
import app.nmea.BestPosHandler;
import app.nmea.BlankSentenceHandler;
import app.nmea.EmptySentenceHandler;
import app.nmea.GgaSentence;
import app.nmea.GnsSentence;
import app.nmea.GsaHandler;
import app.nmea.GstHandler;
import app.nmea.GsvHandler;
import app.nmea.HdtSentenceHandler;
import app.nmea.IdleSentenceHandler;
import app.nmea.IgnoredSentenceHandler;
import app.nmea.RmbSentenceHandler;
import app.nmea.RmcSentenceHandler;
import app.nmea.VtgSentenceHandler;
import app.nmea.ZdaSentenceHandler;
import app.text.NativeString;
import app.text.NativeStringPool;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Byte-level NMEA parser. It frames sentences, checks their XOR checksum, looks up a handler by
 * address and keeps two ParserState objects that swapBuffers exchanges.
 */
public class NmeaParser
  implements NmeaParserCallbacks
{
  public static final int NONE = 0;
  /**
   * Orders by messageCount. Subtracting two shorts cannot overflow an int.
   */
  protected final Comparator<SatelliteViewSentence> FIELD_ORDER = new Comparator()
  {
    @Override
    public int compare(Object obj, Object obj2)
    {
      SatelliteViewSentence localSatelliteViewSentence1 = (SatelliteViewSentence)obj;
      SatelliteViewSentence localSatelliteViewSentence2 = (SatelliteViewSentence)obj2;
      return localSatelliteViewSentence1.messageCount - localSatelliteViewSentence2.messageCount;
    }
  };
  protected String name;
  protected SentenceHandler listener;
  protected int parseState;
  protected int checksumXor;
  protected int checksumValue;
  protected char startChar;
  protected NativeString fieldBuffer;
  protected NativeString sentenceBuffer;
  protected FieldIndex fieldIndex;
  protected ParserState current;
  protected ParserState next;
  protected char customStart0;
  protected char customStart1;
  protected char customStart2;
  protected char customStart3;
  protected HashMap<Integer, HandlerList> handlers;

  public NmeaParser(String paramString)
  {
    this.customStart0 = '\000';
    this.customStart1 = '\000';
    this.customStart2 = '\000';
    this.customStart3 = '\000';
    this.name = paramString;
    this.listener = null;
    // 1 is the state every reset in feed returns to.
    this.parseState = 1;
    this.checksumXor = 0;
    this.checksumValue = 0;
    this.startChar = '\000';
    this.fieldBuffer = new NativeString(32);
    // These sizes match the limits checked in feed. An address reaching 32 characters or a body
    // reaching 4096 aborts the sentence.
    this.sentenceBuffer = new NativeString(4096);
    this.fieldIndex = new FieldIndex();
    this.current = new ParserState();
    this.next = new ParserState();
    this.handlers = new HashMap(197);
    registerAllSentences();
    resetCounters();
  }

  private boolean finishSentence(boolean paramBoolean)
  {
    NativeString localNativeString1 = this.fieldBuffer;
    NativeString localNativeString2 = this.sentenceBuffer;
    // The lookup key hashes the address together with the start character, so the same text under
    // '$' and '#' lands in different buckets.
    int i = localNativeString1.hash(this.startChar);
    if (!paramBoolean)
    {
      // Sentences without a checksum are dispatched with -1 as their checksum value.
      dispatch(this.startChar, i, localNativeString1, localNativeString2, -1);
      return true;
    }
    int k = this.checksumXor;
    int m = this.checksumValue;
    // A mismatching checksum is not final. A true result from the listener's rejectSentence lets
    // the sentence through with the received checksum.
    int j = (k == m) ? 1 : 0;
    if (j == 0)
      j = onCheckStart(this.startChar, i, localNativeString1, localNativeString2, k, m) ? 1 : 0;
    if (j != 0)
    {
      dispatch(this.startChar, i, localNativeString1, localNativeString2, this.checksumValue);
      return true;
    }
    return false;
  }

  protected void registerAllSentences()
  {
    GgaSentence localGgaSentence = new GgaSentence();
    registerSentence('$', "GPGGA", localGgaSentence);
    registerSentence('$', "GLGGA", localGgaSentence);
    registerSentence('$', "BDGGA", localGgaSentence);//BeiDou
    registerSentence('$', "GAGGA", localGgaSentence);//GaLileo
    registerSentence('$', "GNGGA", localGgaSentence);
    registerSentence('$', "GQGGA", localGgaSentence);//QZSS
    registerSentence('$', "GIGGA", localGgaSentence);//IRNSS
    GnsSentence localGnsSentence = new GnsSentence();
    registerSentence('$', "GPGNS", localGnsSentence);
    registerSentence('$', "GLGNS", localGnsSentence);
    registerSentence('$', "BDGNS", localGnsSentence);//BeiDou
    registerSentence('$', "GAGNS", localGnsSentence);//GaLileo
    registerSentence('$', "GNGNS", localGnsSentence);
    registerSentence('$', "GQGNS", localGnsSentence);//QZSS
    registerSentence('$', "GIGNS", localGnsSentence);//IRNSS
    GsaHandler localGsaHandler = new GsaHandler();
    registerSentence('$', "GPGSA", localGsaHandler);
    registerSentence('$', "GLGSA", localGsaHandler);
    registerSentence('$', "BDGSA", localGsaHandler);//BeiDou
    registerSentence('$', "GAGSA", localGsaHandler);//GaLileo
    registerSentence('$', "GNGSA", localGsaHandler);
    registerSentence('$', "GQGSA", localGsaHandler);//QZSS
    registerSentence('$', "GIGSA", localGsaHandler);//IRNSS
    GsvHandler localGsvHandler = new GsvHandler();
    registerSentence('$', "GPGSV", localGsvHandler);
    registerSentence('$', "GLGSV", localGsvHandler);
    registerSentence('$', "BDGSV", localGsvHandler);//BeiDou
    registerSentence('$', "GBGSV", localGsvHandler);//BeiDou
    registerSentence('$', "GAGSV", localGsvHandler);//GaLileo
    registerSentence('$', "GQGSV", localGsvHandler);//QZSS
    registerSentence('$', "GIGSV", localGsvHandler);//IRNSS
    RmbSentenceHandler localRmbSentenceHandler = new RmbSentenceHandler();
    registerSentence('$', "GPRMB", localRmbSentenceHandler);
    registerSentence('$', "GLRMB", localRmbSentenceHandler);
    registerSentence('$', "BDRMB", localRmbSentenceHandler);//BeiDou
    registerSentence('$', "GBRMB", localRmbSentenceHandler);//BeiDou
    registerSentence('$', "GARMB", localRmbSentenceHandler);//GaLileo
    registerSentence('$', "GQRMB", localRmbSentenceHandler);//QZSS
    registerSentence('$', "GIRMB", localRmbSentenceHandler);//IRNSS
    RmcSentenceHandler localRmcSentenceHandler = new RmcSentenceHandler();
    registerSentence('$', "GPRMC", localRmcSentenceHandler);
    registerSentence('$', "GLRMC", localRmcSentenceHandler);
    registerSentence('$', "BDRMC", localRmcSentenceHandler);//BeiDou
    registerSentence('$', "GARMC", localRmcSentenceHandler);//GaLileo
    registerSentence('$', "GNRMC", localRmcSentenceHandler);
    registerSentence('$', "GQRMC", localRmcSentenceHandler);//QZSS
    registerSentence('$', "GIRMC", localRmcSentenceHandler);//IRNSS
    VtgSentenceHandler localVtgSentenceHandler = new VtgSentenceHandler();
    registerSentence('$', "GPVTG", localVtgSentenceHandler);
    registerSentence('$', "GLVTG", localVtgSentenceHandler);
    registerSentence('$', "BDVTG", localVtgSentenceHandler);//BeiDou
    registerSentence('$', "GAVTG", localVtgSentenceHandler);//GaLileo
    registerSentence('$', "GNVTG", localVtgSentenceHandler);
    registerSentence('$', "GQVTG", localVtgSentenceHandler);//QZSS
    registerSentence('$', "GIVTG", localVtgSentenceHandler);//IRNSS
    ZdaSentenceHandler localZdaSentenceHandler = new ZdaSentenceHandler();
    registerSentence('$', "GPZDA", localZdaSentenceHandler);
    registerSentence('$', "GLZDA", localZdaSentenceHandler);
    registerSentence('$', "BDZDA", localZdaSentenceHandler);//BeiDou
    registerSentence('$', "GAZDA", localZdaSentenceHandler);//GaLileo
    registerSentence('$', "GNZDA", localZdaSentenceHandler);
    registerSentence('$', "GQZDA", localZdaSentenceHandler);//QZSS
    registerSentence('$', "GIZDA", localZdaSentenceHandler);//IRNSS
    GstHandler localGstHandler = new GstHandler();
    registerSentence('$', "GPGST", localGstHandler);
    registerSentence('$', "GLGST", localGstHandler);
    registerSentence('$', "BDGST", localGstHandler);//BeiDou
    registerSentence('$', "GAGST", localGstHandler);//GaLileo
    registerSentence('$', "GNGST", localGstHandler);
    registerSentence('$', "GQGST", localGstHandler);//QZSS
    registerSentence('$', "GIGST", localGstHandler);//IRNSS
    EmptySentenceHandler localEmptySentenceHandler = new EmptySentenceHandler();
    registerSentence('$', "GPGLL", localEmptySentenceHandler);
    registerSentence('$', "GLGLL", localEmptySentenceHandler);
    registerSentence('$', "BDGLL", localEmptySentenceHandler);//BeiDou
    registerSentence('$', "GAGLL", localEmptySentenceHandler);//GaLileo
    registerSentence('$', "GNGLL", localEmptySentenceHandler);
    registerSentence('$', "GQGLL", localEmptySentenceHandler);//QZSS
    registerSentence('$', "GIGLL", localEmptySentenceHandler);//IRNSS
    registerSentence('#', "BESTPOSA", new BestPosHandler());
    registerSentence('#', "REFSTATIONA", new IdleSentenceHandler());
    registerSentence('@', "GELBD", new IgnoredSentenceHandler());
    registerSentence('$', "RD1", new BlankSentenceHandler());
    HdtSentenceHandler localHdtSentenceHandler = new HdtSentenceHandler();
    registerSentence('$', "GPHDT", localHdtSentenceHandler);
    registerSentence('$', "GNHDT", localHdtSentenceHandler);
    registerSentence('$', "HEHDT", localHdtSentenceHandler);
  }

  public boolean onCheckStart(char paramChar, int paramInt1, NativeString paramNativeString1, NativeString paramNativeString2, int paramInt2, int paramInt3)
  {
    if (this.listener != null)
      return this.listener.rejectSentence(this, paramChar, paramInt1, paramNativeString1, paramNativeString2, paramInt2, paramInt3);
    return false;
  }

  public void mergeSatellites(ParserState paramParserState)
  {
    synchronized (paramParserState.lock)
    {
      // join consecutive GSA sentences that belong to the same system
      if (paramParserState.gsaSentences.isNotEmpty())
      {
        int i1 = paramParserState.gsaSentences.size();
        int m = 0;
        // Adjacent GSA entries with the same non-zero system are folded into the first one. m is
        // not advanced after a merge, so a run of three collapses into one entry.
        while (m + 1 < i1)
        {
          SatelliteSentence localSatelliteSentence1 = paramParserState.gsaSentences.get(m);
          SatelliteSentence localSatelliteSentence2 = paramParserState.gsaSentences.get(m + 1);
          if ((localSatelliteSentence2.systemId != 0) && (localSatelliteSentence2.systemId == localSatelliteSentence1.systemId))
          {
            localSatelliteSentence1.prns.addAll(localSatelliteSentence2.prns);
            paramParserState.gsaSentences.remove(m + 1);
            i1 -= 1;
            continue;
          }
          m += 1;
        }
      }
      paramParserState.gpsSatellites.clearItems();
      paramParserState.glonassSatellites.clearItems();
      paramParserState.beidouSatellites.clearItems();
      paramParserState.galileoSatellites.clearItems();
      paramParserState.qzssSatellites.clearItems();
      paramParserState.navicSatellites.clearItems();
      if (paramParserState.gsvSentences.isNotEmpty())
      {
        // Sorting groups the GSV sentences by messageCount. Each new messageCount value moves m to
        // the next GSA entry and stamps that entry's systemId, pairing the n-th group with the
        // n-th GSA entry.
        paramParserState.gsvSentences.sort(this.FIELD_ORDER);
        short j = 0;
        int m = -1;
        for (int k = 0; k < paramParserState.gsvSentences.size(); k++)
        {
          SatelliteViewSentence localSatelliteViewSentence = paramParserState.gsvSentences.get(k);
          short messageCount = localSatelliteViewSentence.messageCount;
          // Sentences with no satellites in view, no satellite records or a zero messageCount are
          // skipped and do not advance the GSA index.
          if ((localSatelliteViewSentence.satellitesInView == 0) || (localSatelliteViewSentence.satellites.size() == 0) || (messageCount == 0))
            continue;
          if (messageCount != j)
          {
            m += 1;
            j = messageCount;
          }
          if ((m >= 0) && (m < paramParserState.gsaSentences.size()))
            paramParserState.gsaSentences.get(m).systemId = messageCount;
          for (int i = 0; i < localSatelliteViewSentence.satellites.size(); i++)
          {
            ShortFieldSet localLineObject = localSatelliteViewSentence.satellites.get(i);
            short prn = localLineObject.prn;
            // Satellites with a non-positive PRN or zero azimuth are left out entirely.
            if ((prn <= 0) || (localLineObject.azimuth == 0))
              continue;
            ItemList localItemList;
            // Unknown system ids fall back to the GPS list.
            switch (localLineObject.systemId)
            {
            case 1:
              localItemList = paramParserState.gpsSatellites;
              break;
            case 2:
              localItemList = paramParserState.glonassSatellites;
              break;
            case 3:
              localItemList = paramParserState.galileoSatellites;
              break;
            case 4:
              localItemList = paramParserState.beidouSatellites;
              break;
            case 5:
              localItemList = paramParserState.qzssSatellites;
              break;
            case 6:
              localItemList = paramParserState.navicSatellites;
              break;
            default:
              localItemList = paramParserState.gpsSatellites;
              break;
            }
            SatelliteSlot localSatelliteSlot = localItemList.findById(prn);
            boolean bool = localSatelliteSlot != null;
            if (!bool)
            {
              localSatelliteSlot = new SatelliteSlot();
              localSatelliteSlot.details.setIdentity(localSatelliteViewSentence.messageCount, localLineObject.prn);
              localSatelliteSlot.countA = localLineObject.elevation;
              localSatelliteSlot.countB = localLineObject.azimuth;
              // lastId counts slots added in this pass. currentIndex counts those whose PRN is
              // listed in the paired GSA entry.
              localItemList.lastId += 1;
              if ((paramParserState.gsaSentences.isNotEmpty()) && (m >= 0) && (m < paramParserState.gsaSentences.size()))
              {
                SatelliteSentence localSatelliteSentence3 = paramParserState.gsaSentences.get(m);
                short satellitePrn = localLineObject.prn;
                boolean found = false;
                Iterator<Integer> localIterator = localSatelliteSentence3.prns.iterator();
                while (localIterator.hasNext())
                {
                  if (satellitePrn == localIterator.next().intValue())
                  {
                    found = true;
                    break;
                  }
                }
                if ((found) && (!localSatelliteSlot.active))
                {
                  localSatelliteSlot.active = true;
                  localItemList.currentIndex += 1;
                }
              }
            }
            short systemId = localLineObject.systemId;
            short signalId = localSatelliteViewSentence.signalId;
            // frequency band of the signal: 1, 2 or 3, -1 if unknown
            int n;
            // Band tables exist only for system ids 3, 5 and 6. Others get -1 and use the
            // signal-id rules below.
            if (systemId == 3)
            {
              switch (signalId)
              {
              case 1:
              case 2:
              case 3:
              case 5:
              case 7:
              case 8:
              case 9:
              case 10:
                n = 3;
                break;
              case 4:
              case 6:
                n = 1;
                break;
              default:
                n = -1;
                break;
              }
            }
            else if (systemId == 5)
            {
              switch (signalId)
              {
              case 1:
              case 2:
              case 3:
              case 4:
                n = 1;
                break;
              case 5:
              case 6:
                n = 2;
                break;
              case 7:
              case 8:
              case 9:
              case 10:
                n = 3;
                break;
              default:
                n = -1;
                break;
              }
            }
            else if (systemId == 6)
            {
              if (signalId == 1)
                n = 3;
              else if (signalId == 2)
                n = 2;
              else if (signalId == 3)
                n = 3;
              else if (signalId == 4)
                n = 2;
              else if (signalId == 5)
                n = 1;
              else
                n = -1;
            }
            else
            {
              n = -1;
            }
            // Band 2 fills countF and band 3 fills countG. Otherwise signal 0 or 1 fills countE,
            // and any other signal takes countF while it is still zero, else countG.
            if (n == 2)
              localSatelliteSlot.countF = localLineObject.snr;
            else if (n == 3)
              localSatelliteSlot.countG = localLineObject.snr;
            else if ((signalId == 0) || (signalId == 1))
              localSatelliteSlot.countE = localLineObject.snr;
            else if (localSatelliteSlot.countF == 0)
              localSatelliteSlot.countF = localLineObject.snr;
            else
              localSatelliteSlot.countG = localLineObject.snr;
            // A new slot is added only after its values are set. An existing slot is updated in
            // place.
            if (!bool)
              localItemList.addItem(localSatelliteSlot);
          }
        }
        // Slots that received no value are dropped, and lastId is reduced by the number removed.
        paramParserState.gpsSatellites.lastId -= removeUnused(paramParserState.gpsSatellites);
        paramParserState.glonassSatellites.lastId -= removeUnused(paramParserState.glonassSatellites);
        paramParserState.beidouSatellites.lastId -= removeUnused(paramParserState.beidouSatellites);
        paramParserState.galileoSatellites.lastId -= removeUnused(paramParserState.galileoSatellites);
        paramParserState.qzssSatellites.lastId -= removeUnused(paramParserState.qzssSatellites);
        paramParserState.navicSatellites.lastId -= removeUnused(paramParserState.navicSatellites);
      }
      // rowCount sums the slot counts of all six systems, and colCount sums the slots matched to a
      // GSA entry.
      paramParserState.rowCount = (paramParserState.gpsSatellites.lastId + paramParserState.glonassSatellites.lastId + paramParserState.beidouSatellites.lastId + paramParserState.galileoSatellites.lastId + paramParserState.qzssSatellites.lastId + paramParserState.navicSatellites.lastId);
      paramParserState.colCount = (paramParserState.gpsSatellites.currentIndex + paramParserState.glonassSatellites.currentIndex + paramParserState.beidouSatellites.currentIndex + paramParserState.galileoSatellites.currentIndex + paramParserState.qzssSatellites.currentIndex + paramParserState.navicSatellites.currentIndex);
      // The notification goes out on the current state, which may not be the argument. Its lock is
      // taken while the argument's lock is still held.
      paramParserState = this.current;
      if (this.listener != null)
        synchronized (paramParserState.lock)
        {
          this.listener.onStart(paramParserState);
        }
    }
  }

  public SentenceHandler getListener()
  {
    return this.listener;
  }

  public synchronized ParserState getCurrent()
  {
    return this.current;
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    this.current = null;
    this.next = null;
    super.finalize();
  }

  public boolean extractField(NativeString paramNativeString1, NativeString paramNativeString2, int paramInt, boolean[] paramArrayOfBoolean)
  {
    // The flag is set only when the index lies past the last field. An empty field clears the
    // output and returns false with the flag left false.
    if (paramArrayOfBoolean != null)
      paramArrayOfBoolean[0] = false;
    if (paramNativeString2 == null)
      return false;
    if ((paramNativeString1 == null) || (paramNativeString1.isEmpty2()))
    {
      paramNativeString2.clear();
      return false;
    }
    if (paramInt < 0)
    {
      paramNativeString2.clear();
      if (paramArrayOfBoolean != null)
        paramArrayOfBoolean[0] = true;
      return false;
    }
    int i = -1;
    int j;
    // The cached positions are used only when splitFields last indexed this very string,
    // identified by its serial. Otherwise commas are counted from the start.
    if ((this.fieldIndex.reset) && (this.fieldIndex.value == paramNativeString1.getSerial()))
    {
      // positions were already computed by splitFields
      if (paramInt >= this.fieldIndex.count - 1)
      {
        paramNativeString2.clear();
        if (paramArrayOfBoolean != null)
          paramArrayOfBoolean[0] = true;
        return false;
      }
      // positions[k] is the index just after the k-th separator, and the last entry is length + 1.
      // For "A,BC,D" they are 0, 2, 5, 7, so field 1 starts at 2 and ends at 5 - 1 = 4.
      j = this.fieldIndex.positions[paramInt];
      if (j >= paramNativeString1.getLength())
      {
        paramNativeString2.clear();
        return false;
      }
      char c = paramNativeString1.charAt(j);
      if ((c == ',') || (c == '*') || (c == '\000'))
      {
        paramNativeString2.clear();
        return false;
      }
      if (paramInt + 1 < this.fieldIndex.count)
        i = this.fieldIndex.positions[(paramInt + 1)];
    }
    else
    {
      j = 0;
      int k = 0;
      while ((k != paramInt) && (j < paramNativeString1.getLength()))
      {
        char c = paramNativeString1.charAt(j);
        if (c == ',')
          k++;
        j++;
        if (j >= paramNativeString1.getLength())
        {
          paramNativeString2.clear();
          if ((paramArrayOfBoolean != null) && (k != paramInt))
            paramArrayOfBoolean[0] = true;
          return false;
        }
      }
      char c = paramNativeString1.charAt(j);
      if ((c == ',') || (c == '*'))
      {
        paramNativeString2.clear();
        return false;
      }
    }
    // i stays -1 for the last field and on the counting path, so the copy runs to the next ',' or
    // '*' or to the end.
    if (i <= 0)
    {
      paramNativeString2.clear();
      for (; j < paramNativeString1.getLength(); j++)
      {
        char c = paramNativeString1.charAt(j);
        if ((c == ',') || (c == '*'))
          break;
        paramNativeString2.append(c);
      }
    }
    else
    {
      int k = i - 1;
      if (k > paramNativeString1.getLength())
      {
        paramNativeString2.clear();
        return false;
      }
      paramNativeString2.assignSubstring(paramNativeString1, j, k);
    }
    // True only when the extracted field holds a non-blank value.
    return !paramNativeString2.isBlank();
  }

  protected HandlerEntry findHandler(int paramInt, NativeString paramNativeString)
  {
    HandlerList localHandlerList = this.handlers.get(Integer.valueOf(paramInt));
    if (localHandlerList == null)
      return null;
    for (HandlerEntry localHandlerEntry : localHandlerList.handlers)
    {
      // Distinct addresses can share a hash, so the bucket is searched by exact text.
      if (paramNativeString.compareTo(localHandlerEntry.sentenceText) == 0)
        return localHandlerEntry;
    }
    return null;
  }

  public synchronized ParserState getNext()
  {
    return this.next;
  }

  public boolean isTalker(String paramString)
  {
    return this.name.equalsIgnoreCase(paramString);
  }

  protected void notifySwap(ParserState paramParserState1, ParserState paramParserState2)
  {
    if (this.listener != null)
      synchronized (paramParserState1.lock)
      {
        synchronized (paramParserState2.lock)
        {
          this.listener.onChange(paramParserState1, paramParserState2);
          return;
        }
      }
  }

  public void notifyLog(String paramString)
  {
    if (this.listener != null)
      synchronized (this.current.lock)
      {
        this.listener.onError(this.current, paramString);
        return;
      }
  }

  /**
   * paramInt is the number of bytes read from index 0. Parser state persists across calls, so a
   * sentence may span several feeds.
   */
  public void feed(byte[] paramArrayOfByte, int paramInt)
  {
    if ((paramArrayOfByte == null) || (paramInt == 0))
      return;
    // on a malformed sentence, scanning resumes right after the last byte seen while hunting for a start character
    int restartCount = paramInt;
    // Both restart values are refreshed only in the hunting branch. On overflow, a bad hex digit
    // or a refused checksum, the loop rewinds to the byte right after the start character and
    // hunts again from there, so the span is not dropped whole.
    int restartIndex = 0;
    int i = 0;
    while (paramInt > 0)
    {
      int remaining = paramInt - 1;
      int k = i + 1;
      char c1 = (char)paramArrayOfByte[i];
      // The branches below switch on the ordinal returned for parseState, not on the raw state
      // value. A new state needs a matching ordinal case.
      int j = AntennaCodes.ordinalOf(this.parseState);
      if (j == 0)
      {
        this.fieldIndex.clear();
        this.startChar = '\000';
        this.fieldBuffer.clear();
        this.sentenceBuffer.clear();
        this.checksumXor = 0;
        // Control bytes are skipped while hunting. Any other byte that is not a start character is
        // discarded after the buffers are reset.
        if (c1 >= ' ')
        {
          // Only '$' is always a start character. The '#' and '@' sentences registered below are
          // reached only after setCustomStart enables those characters.
          if (c1 == '$')
          {
            this.startChar = '$';
            this.parseState = 2;
          }
          else if ((this.customStart0 != '\000') && (c1 == this.customStart0))
          {
            this.startChar = this.customStart0;
            this.parseState = 2;
          }
          else if ((this.customStart1 != '\000') && (c1 == this.customStart1))
          {
            this.startChar = this.customStart1;
            this.parseState = 2;
          }
          else if ((this.customStart2 != '\000') && (c1 == this.customStart2))
          {
            this.startChar = this.customStart2;
            this.parseState = 2;
          }
          else if ((this.customStart3 != '\000') && (c1 == this.customStart3))
          {
            this.startChar = this.customStart3;
            this.parseState = 2;
          }
        }
        i = k;
        restartIndex = i;
        paramInt = remaining;
        restartCount = paramInt;
        continue;
      }
      switch (j)
      {
      case 1:
        if (c1 == '*')
        {
          this.sentenceBuffer.clear();
          this.parseState = 4;
        }
        else if (c1 == ',')
        {
          // The separator after the address is folded into the running XOR, so the checksum covers
          // every byte between the start character and '*'.
          this.checksumXor ^= c1;
          this.sentenceBuffer.clear();
          this.parseState = 3;
        }
        else
        {
          this.checksumXor ^= c1;
          this.fieldBuffer.append(c1);
          // An address of 32 characters or more aborts the sentence, and the rewind re-hunts from
          // just after the start character.
          if (this.fieldBuffer.length2() >= 32)
          {
            this.parseState = 1;
            paramInt = restartCount;
            i = restartIndex;
            continue;
          }
        }
        break;
      case 2:
        if (c1 == '*')
        {
          this.parseState = 4;
        }
        else if ((c1 == '\r') || (c1 == '\n'))
        {
          // A line ending without '*' is dispatched unchecked, and only if an address was
          // collected. A bare start character followed by CR/LF is dropped.
          if (this.fieldBuffer.length2() > 0)
            finishSentence(false);
          this.parseState = 1;
        }
        else
        {
          this.checksumXor ^= c1;
          this.sentenceBuffer.append(c1);
          if (this.sentenceBuffer.length2() >= 4096)
          {
            this.parseState = 1;
            paramInt = restartCount;
            i = restartIndex;
            continue;
          }
        }
        break;
      case 3:
        // The first hex digit after '*' is stored already shifted into the high nibble. For "*4A"
        // this stores 64. An invalid digit gives -1 * 16 = -16, which fails the sign test.
        if ((this.checksumValue = Character.digit(c1, 16) * 16) < 0)
        {
          this.parseState = 1;
          paramInt = restartCount;
          i = restartIndex;
          continue;
        }
        this.parseState = 5;
        break;
      case 4:
      {
        // The second digit is ORed into the low nibble: 64 | 10 = 74, i.e. 0x4A. An invalid digit
        // forces -1, so the sentence is abandoned and rescanned.
        int n = Character.digit(c1, 16);
        if (n < 0)
          this.checksumValue = -1;
        else
          this.checksumValue = n | this.checksumValue;
        if (this.checksumValue < 0)
        {
          this.parseState = 1;
          paramInt = restartCount;
          i = restartIndex;
          continue;
        }
        try
        {
          if (!finishSentence(true))
          {
            this.parseState = 1;
            paramInt = restartCount;
            i = restartIndex;
            continue;
          }
          this.parseState = 1;
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
          Log.d("g", "Original NMEA: " + this.fieldBuffer.getValue() + this.sentenceBuffer.getValue() + "*" + StringFormat.formatWithLocale(Locale.ENGLISH, "%02X", new Object[] { Integer.valueOf(this.checksumValue) }));
        }
        break;
      }
      default:
        this.parseState = 1;
        break;
      }
      i = k;
      paramInt = remaining;
    }
  }

  public void dispatch(char paramChar, int paramInt, NativeString paramNativeString1, NativeString paramNativeString2, int paramInt2)
  {
    SentenceHandler localSentenceHandler = this.listener;
    // The listener sees each sentence twice. The first call passes true, and returning false skips
    // both parsing and the second call. The second call passes false after parsing, even when
    // splitting failed or a handler threw.
    if ((localSentenceHandler != null) ? localSentenceHandler.acceptSentence(this, paramChar, paramInt, paramNativeString1, paramNativeString2, paramInt2, true) : true)
    {
      if (splitFields(paramNativeString2))
      {
        if (paramChar == '$')
        {
          if (paramChar == '$')
          {
            try
            {
              HandlerEntry localHandlerEntry = findHandler(paramInt, paramNativeString1);
              if (localHandlerEntry != null)
              {
                ParserState localParserState = getCurrent();
                synchronized (localParserState.lock)
                {
                  // A GSV sentence arriving while mode is 2 switches the state to mode 1 before
                  // its handler runs.
                  if ((localParserState.mode == 2) && (!localHandlerEntry.sentenceText.contains("GSA")) && (localHandlerEntry.sentenceText.endsWith("GSV")))
                    localParserState.mode = 1;
                  // Handlers run under the current state's lock, so swapBuffers cannot exchange
                  // the states mid-parse. Exceptions are printed and swallowed so the closing
                  // listener call still happens.
                  localHandlerEntry.sentenceParser.parseSentence(this, localHandlerEntry, paramNativeString1, paramNativeString2, null, localParserState);
                }
              }
            }
            catch (Exception localException1)
            {
              localException1.printStackTrace();
            }
          }
        }
        else
        {
          try
          {
            HandlerEntry localHandlerEntry = findHandler(paramInt, paramNativeString1);
            if (localHandlerEntry != null)
            {
              ParserState localParserState = getCurrent();
              synchronized (localParserState.lock)
              {
                localHandlerEntry.sentenceParser.parseSentence(this, localHandlerEntry, paramNativeString1, paramNativeString2, null, localParserState);
              }
            }
          }
          catch (Exception localException2)
          {
            localException2.printStackTrace();
          }
        }
      }
      localSentenceHandler = this.listener;
      if (localSentenceHandler != null)
        localSentenceHandler.acceptSentence(this, paramChar, paramInt, paramNativeString1, paramNativeString2, paramInt2, false);
    }
  }

  protected void registerSentence(char paramChar, String paramString, SentenceParser paramSentenceParser)
  {
    // The pooled string is used only for the hash and is recycled in finally even if registration
    // throws.
    NativeString localNativeString = NativeStringPool.getInstance().obtainFromString(paramString, "NMEAParserNativeString.RegHandler()");
    try
    {
      int i = localNativeString.hash(paramChar);
      HandlerList localHandlerList = this.handlers.get(Integer.valueOf(i));
      if (localHandlerList == null)
      {
        localHandlerList = new HandlerList(i);
        this.handlers.put(Integer.valueOf(i), localHandlerList);
      }
      // Entries are appended, so registering an address twice leaves the first one found by
      // findHandler. One handler instance serves every talker prefix of its sentence type.
      localHandlerList.handlers.add(new HandlerEntry(i, paramChar, paramString, paramSentenceParser));
    }
    finally
    {
      localNativeString.recycle();
    }
  }

  /**
   * Walks backwards so a removal does not shift indices not yet visited. Returns the number
   * removed.
   */
  protected int removeUnused(ItemList paramItemList)
  {
    int i = paramItemList.size() - 1;
    int j = 0;
    for (; i >= 0; i--)
    {
      if (!paramItemList.getItem(i).hasAnyCount())
      {
        paramItemList.removeItem(i);
        j++;
      }
    }
    return j;
  }

  public void resetCounters()
  {
    synchronized (this.current.lock)
    {
      synchronized (this.next.lock)
      {
        this.current.reset(false);
        this.next.reset(false);
        return;
      }
    }
  }

  /**
   * Slots 0 to 3 hold extra start characters, and '\000' leaves a slot unused. Any other index
   * returns false.
   */
  public boolean setCustomStart(int paramInt, char paramChar)
  {
    switch (paramInt)
    {
    default:
      return false;
    case 0:
      this.customStart0 = paramChar;
      return true;
    case 1:
      this.customStart1 = paramChar;
      return true;
    case 2:
      this.customStart2 = paramChar;
      return true;
    // Case 3 falls through to the assignment below.
    case 3:
    }
    this.customStart3 = paramChar;
    return true;
  }

  public void setListener(SentenceHandler paramSentenceHandler)
  {
    this.listener = paramSentenceHandler;
  }

  /**
   * Returns false for null or empty input and leaves the index cleared, so extractField falls back
   * to counting.
   */
  public boolean splitFields(NativeString paramNativeString)
  {
    this.fieldIndex.clear();
    if ((paramNativeString == null) || (paramNativeString.isEmpty2()))
      return false;
    int m = paramNativeString.getLength();
    this.fieldIndex.reset = true;
    this.fieldIndex.value = paramNativeString.getSerial();
    addFieldPosition(0);
    int j;
    for (int i = 0; i < m; i = j)
    {
      j = i + 1;
      char k = paramNativeString.charAt(i);
      if ((k == ',') || (k == '*'))
      {
        addFieldPosition(j);
      }
    }
    // The last entry is length + 1, so the end of the final field, taken as this value minus 1,
    // equals the string length.
    addFieldPosition(m + 1);
    return true;
  }

  private void addFieldPosition(int paramInt)
  {
    FieldIndex localFieldIndex = this.fieldIndex;
    // Starts at 256 entries and doubles when full.
    if (localFieldIndex.count >= localFieldIndex.positions.length)
      localFieldIndex.positions = Arrays.copyOf(localFieldIndex.positions, localFieldIndex.positions.length * 2);
    localFieldIndex.positions[localFieldIndex.count++] = paramInt;
  }

  public synchronized void swapBuffers()
  {
    // The lock order current then next matches resetCounters.
    synchronized (this.current.lock)
    {
      synchronized (this.next.lock)
      {
        ParserState localParserState = this.current;
        if (this.listener != null)
          synchronized (localParserState.lock)
          {
            // onFinish sees the outgoing state before it becomes next.
            this.listener.onFinish(localParserState);
          }
        ParserState previousNext = this.next;
        ParserState previousCurrent = this.current;
        this.next = previousCurrent;
        this.current = previousNext;
        if (previousCurrent != previousNext)
          previousNext.settings.mergeFrom(previousCurrent.settings);
        // The fresh current is reset, then takes over the status, minor, pdop, date, extra info,
        // mode and satellite sentences of the previous state. These persist until new sentences
        // overwrite them.
        this.current.reset(true);
        this.current.positionInfo.quality = this.next.positionInfo.quality;
        this.current.positionInfo.minor = this.next.positionInfo.minor;
        this.current.positionInfo.pdop = this.next.positionInfo.pdop;
        this.current.date.day = this.next.date.day;
        this.current.date.month = this.next.date.month;
        this.current.date.year = this.next.date.year;
        this.current.misc.copyFrom(this.next.misc);
        try
        {
          this.current.mode = this.next.mode;
          this.current.gsvSentences.copyFrom(this.next.gsvSentences);
          this.current.gsaSentences.copyFrom(this.next.gsaSentences);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Both locks are already held and Java monitors are reentrant, so the nested locking in
        // notifySwap does not block.
        notifySwap(this.next, this.current);
      }
    }
  }

  protected static final class HandlerList
  {
    ArrayList<NmeaParser.HandlerEntry> handlers = new ArrayList(4);

    HandlerList(int paramInt)
    {
    }
  }

  public static final class HandlerEntry
  {
    public int sentenceId;
    public final NativeString sentenceText;
    public NmeaParser.SentenceParser sentenceParser;

    public HandlerEntry(int paramInt, char paramChar, String paramString, NmeaParser.SentenceParser paramSentenceParser)
    {
      this.sentenceId = paramInt;
      NativeString localNativeString = new NativeString();
      localNativeString.set(paramString);
      this.sentenceText = localNativeString;
      this.sentenceParser = paramSentenceParser;
    }
  }

  public static abstract interface SentenceParser
  {
    public abstract void parseSentence(NmeaParserCallbacks paramNmeaParserCallbacks, NmeaParser.HandlerEntry paramHandlerEntry, NativeString paramNativeString1, NativeString paramNativeString2, Object paramObject, ParserState paramParserState);
  }

  /**
   * Field start offsets from splitFields. They are valid only while reset is true and value equals
   * the serial of the indexed string.
   */
  protected static class FieldIndex
  {
    public boolean reset;
    public long value;
    public int count;
    public int[] positions;

    public FieldIndex()
    {
      this.positions = new int[256];
    }

    public void clear()
    {
      this.reset = false;
      this.value = 0L;
      this.count = 0;
    }
  }
}
