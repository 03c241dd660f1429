/*
 * Turns a byte stream of NMEA-style text sentences into parsed receiver state. feed runs a
 * character state machine that collects an address, a body and an optional two-digit hex checksum;
 * finishSentence checks the checksum, and dispatch looks up the handler registered for that start
 * character and address and has it parse the body into the current ParserState. Handlers read
 * single fields through extractField, which reuses the separator positions splitFields cached for
 * the same body. Two ParserState objects are kept: swapBuffers exchanges them and carries selected
 * values forward, and mergeSatellites folds the collected GSA and GSV sentences into
 * per-constellation satellite lists.
 */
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

public class NmeaParser
  implements NmeaParserCallbacks
{
  public static final int NONE = 0;
  /**
   * Orders GSV sentences by ascending messageCount so that sentences sharing a messageCount end up
   * next to each other after sorting. Both values are shorts, so the subtraction cannot overflow
   * an int.
   */
  protected final Comparator<SatelliteViewSentence> FIELD_ORDER = new Comparator()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      SatelliteViewSentence first = (SatelliteViewSentence)o1;
      SatelliteViewSentence second = (SatelliteViewSentence)o2;
      return first.messageCount - second.messageCount;
    }
  };
  /**
   * Compared case-insensitively by isTalker.
   */
  protected String name;
  /**
   * Optional observer. When it is null, sentences are still parsed, and any checksum mismatch
   * drops the sentence.
   */
  protected SentenceHandler listener;
  protected int parseState;
  /**
   * Running XOR of every character after the start character up to the '*', built up by feed and
   * compared with checksumValue in finishSentence.
   */
  protected int checksumXor;
  /**
   * Received checksum, assembled from two hex digits. A negative value marks an invalid digit.
   */
  protected int checksumValue;
  protected char startChar;
  /**
   * Holds the address part (for example "GPGGA"). Capacity 32 matches the limit in feed at which
   * an over-long address is abandoned.
   */
  protected NativeString fieldBuffer;
  /**
   * Holds the body after the first ',' up to the '*' or line end. Capacity 4096 matches the
   * over-length abort limit in feed.
   */
  protected NativeString sentenceBuffer;
  /**
   * Separator positions for the body most recently passed to splitFields. extractField uses them
   * only when the body's serial matches.
   */
  protected FieldIndex fieldIndex;
  /**
   * The state that handlers write into. next holds the previous one after swapBuffers.
   */
  protected ParserState current;
  protected ParserState next;
  /**
   * Extra start characters besides '$'. '\000' means the slot is unused; see setCustomStart.
   */
  protected char customStart0;
  protected char customStart1;
  protected char customStart2;
  protected char customStart3;
  /**
   * Maps the hash of delimiter plus address to every handler registered under that hash. Several
   * addresses can share a bucket.
   */
  protected HashMap<Integer, HandlerList> handlers;

  public NmeaParser(String name)
  {
    this.customStart0 = '\000';
    this.customStart1 = '\000';
    this.customStart2 = '\000';
    this.customStart3 = '\000';
    this.name = name;
    this.listener = null;
    this.parseState = 1;
    this.checksumXor = 0;
    this.checksumValue = 0;
    this.startChar = '\000';
    this.fieldBuffer = new NativeString(32);
    this.sentenceBuffer = new NativeString(4096);
    this.fieldIndex = new FieldIndex();
    this.current = new ParserState();
    this.next = new ParserState();
    // Both states must exist before resetCounters, which locks and resets them; the handler table
    // is filled before any input can arrive.
    this.handlers = new HashMap(197);
    registerAllSentences();
    resetCounters();
  }

  /**
   * Returns false only when a checksum was present, did not match, and the listener did not accept
   * the mismatch; feed then rewinds. A sentence without a checksum is dispatched with checksum -1.
   */
  private boolean finishSentence(boolean hasChecksum)
  {
    NativeString address = this.fieldBuffer;
    NativeString body = this.sentenceBuffer;
    // The hash must be computed the same way as in registerSentence, over the address text and the
    // start character, or findHandler will never find a match.
    int hash = address.hash(this.startChar);
    if (!hasChecksum)
    {
      dispatch(this.startChar, hash, address, body, -1);
      return true;
    }
    int computed = this.checksumXor;
    int received = this.checksumValue;
    int accepted = (computed == received) ? 1 : 0;
    if (accepted == 0)
      accepted = onCheckStart(this.startChar, hash, address, body, computed, received) ? 1 : 0;
    if (accepted != 0)
    {
      dispatch(this.startChar, hash, address, body, this.checksumValue);
      return true;
    }
    return false;
  }

  /**
   * Each handler instance is shared by every talker prefix of its sentence type, so a GGA from any
   * constellation goes to the same GgaSentence object. Entries with '#' or '@' can only be reached
   * after setCustomStart enables those characters, because feed otherwise starts sentences only on
   * '$'.
   */
  protected void registerAllSentences()
  {
    GgaSentence gga = new GgaSentence();
    registerSentence('$', "GPGGA", gga);
    registerSentence('$', "GLGGA", gga);
    registerSentence('$', "BDGGA", gga);//BeiDou
    registerSentence('$', "GAGGA", gga);//GaLileo
    registerSentence('$', "GNGGA", gga);
    registerSentence('$', "GQGGA", gga);//QZSS
    registerSentence('$', "GIGGA", gga);//IRNSS
    GnsSentence gns = new GnsSentence();
    registerSentence('$', "GPGNS", gns);
    registerSentence('$', "GLGNS", gns);
    registerSentence('$', "BDGNS", gns);//BeiDou
    registerSentence('$', "GAGNS", gns);//GaLileo
    registerSentence('$', "GNGNS", gns);
    registerSentence('$', "GQGNS", gns);//QZSS
    registerSentence('$', "GIGNS", gns);//IRNSS
    GsaHandler gsa = new GsaHandler();
    registerSentence('$', "GPGSA", gsa);
    registerSentence('$', "GLGSA", gsa);
    registerSentence('$', "BDGSA", gsa);//BeiDou
    registerSentence('$', "GAGSA", gsa);//GaLileo
    registerSentence('$', "GNGSA", gsa);
    registerSentence('$', "GQGSA", gsa);//QZSS
    registerSentence('$', "GIGSA", gsa);//IRNSS
    GsvHandler gsv = new GsvHandler();
    registerSentence('$', "GPGSV", gsv);
    registerSentence('$', "GLGSV", gsv);
    registerSentence('$', "BDGSV", gsv);//BeiDou
    registerSentence('$', "GBGSV", gsv);//BeiDou
    registerSentence('$', "GAGSV", gsv);//GaLileo
    registerSentence('$', "GQGSV", gsv);//QZSS
    registerSentence('$', "GIGSV", gsv);//IRNSS
    RmbSentenceHandler rmb = new RmbSentenceHandler();
    registerSentence('$', "GPRMB", rmb);
    registerSentence('$', "GLRMB", rmb);
    registerSentence('$', "BDRMB", rmb);//BeiDou
    registerSentence('$', "GBRMB", rmb);//BeiDou
    registerSentence('$', "GARMB", rmb);//GaLileo
    registerSentence('$', "GQRMB", rmb);//QZSS
    registerSentence('$', "GIRMB", rmb);//IRNSS
    RmcSentenceHandler rmc = new RmcSentenceHandler();
    registerSentence('$', "GPRMC", rmc);
    registerSentence('$', "GLRMC", rmc);
    registerSentence('$', "BDRMC", rmc);//BeiDou
    registerSentence('$', "GARMC", rmc);//GaLileo
    registerSentence('$', "GNRMC", rmc);
    registerSentence('$', "GQRMC", rmc);//QZSS
    registerSentence('$', "GIRMC", rmc);//IRNSS
    VtgSentenceHandler vtg = new VtgSentenceHandler();
    registerSentence('$', "GPVTG", vtg);
    registerSentence('$', "GLVTG", vtg);
    registerSentence('$', "BDVTG", vtg);//BeiDou
    registerSentence('$', "GAVTG", vtg);//GaLileo
    registerSentence('$', "GNVTG", vtg);
    registerSentence('$', "GQVTG", vtg);//QZSS
    registerSentence('$', "GIVTG", vtg);//IRNSS
    ZdaSentenceHandler zda = new ZdaSentenceHandler();
    registerSentence('$', "GPZDA", zda);
    registerSentence('$', "GLZDA", zda);
    registerSentence('$', "BDZDA", zda);//BeiDou
    registerSentence('$', "GAZDA", zda);//GaLileo
    registerSentence('$', "GNZDA", zda);
    registerSentence('$', "GQZDA", zda);//QZSS
    registerSentence('$', "GIZDA", zda);//IRNSS
    GstHandler gst = new GstHandler();
    registerSentence('$', "GPGST", gst);
    registerSentence('$', "GLGST", gst);
    registerSentence('$', "BDGST", gst);//BeiDou
    registerSentence('$', "GAGST", gst);//GaLileo
    registerSentence('$', "GNGST", gst);
    registerSentence('$', "GQGST", gst);//QZSS
    registerSentence('$', "GIGST", gst);//IRNSS
    EmptySentenceHandler gll = new EmptySentenceHandler();
    registerSentence('$', "GPGLL", gll);
    registerSentence('$', "GLGLL", gll);
    registerSentence('$', "BDGLL", gll);//BeiDou
    registerSentence('$', "GAGLL", gll);//GaLileo
    registerSentence('$', "GNGLL", gll);
    registerSentence('$', "GQGLL", gll);//QZSS
    registerSentence('$', "GIGLL", gll);//IRNSS
    registerSentence('#', "BESTPOSA", new BestPosHandler());
    registerSentence('#', "REFSTATIONA", new IdleSentenceHandler());
    registerSentence('@', "GELBD", new IgnoredSentenceHandler());
    registerSentence('$', "RD1", new BlankSentenceHandler());
    HdtSentenceHandler hdt = new HdtSentenceHandler();
    registerSentence('$', "GPHDT", hdt);
    registerSentence('$', "GNHDT", hdt);
    registerSentence('$', "HEHDT", hdt);
  }

  /**
   * Called only on a checksum mismatch. A true result from the listener's rejectSentence makes
   * finishSentence dispatch the sentence anyway; without a listener the sentence is dropped.
   */
  public boolean onCheckStart(char delimiter, int hash, NativeString address, NativeString body, int computed, int received)
  {
    if (this.listener != null)
      return this.listener.rejectSentence(this, delimiter, hash, address, body, computed, received);
    return false;
  }

  /**
   * Runs entirely under the lock of the given state. After merging, it locks current as well to
   * report through onStart, so the two locks are nested whenever state is not current.
   */
  public void mergeSatellites(ParserState state)
  {
    synchronized (state.lock)
    {
      // join consecutive GSA sentences that belong to the same system
      if (state.gsaSentences.isNotEmpty())
      {
        int gsaCount = state.gsaSentences.size();
        int gsaIndex = 0;
        // Adjacent GSA entries with the same non-zero system are folded into the first one. gsaIndex is
        // not advanced after a merge, so a run of three collapses into one entry.
        while (gsaIndex + 1 < gsaCount)
        {
          SatelliteSentence gsa = state.gsaSentences.get(gsaIndex);
          SatelliteSentence nextGsa = state.gsaSentences.get(gsaIndex + 1);
          if ((nextGsa.systemId != 0) && (nextGsa.systemId == gsa.systemId))
          {
            gsa.prns.addAll(nextGsa.prns);
            state.gsaSentences.remove(gsaIndex + 1);
            gsaCount -= 1;
            continue;
          }
          gsaIndex += 1;
        }
      }
      // The lists are rebuilt from scratch each call, so a satellite that is missing from the
      // latest GSV set disappears.
      state.gpsSatellites.clearItems();
      state.glonassSatellites.clearItems();
      state.beidouSatellites.clearItems();
      state.galileoSatellites.clearItems();
      state.qzssSatellites.clearItems();
      state.navicSatellites.clearItems();
      if (state.gsvSentences.isNotEmpty())
      {
        // Sorting groups the GSV sentences by messageCount. Each new messageCount value moves gsaIndex to
        // the next GSA entry and stamps that entry's systemId, pairing the n-th group with the
        // n-th GSA entry.
        state.gsvSentences.sort(this.FIELD_ORDER);
        short lastMessageCount = 0;
        int gsaIndex = -1;
        for (int k = 0; k < state.gsvSentences.size(); k++)
        {
          SatelliteViewSentence gsv = state.gsvSentences.get(k);
          short messageCount = gsv.messageCount;
          // Skips sentences that report no satellites or carry no messageCount. Such sentences do
          // not advance gsaIndex either.
          if ((gsv.satellitesInView == 0) || (gsv.satellites.size() == 0) || (messageCount == 0))
            continue;
          if (messageCount != lastMessageCount)
          {
            gsaIndex += 1;
            lastMessageCount = messageCount;
          }
          if ((gsaIndex >= 0) && (gsaIndex < state.gsaSentences.size()))
            state.gsaSentences.get(gsaIndex).systemId = messageCount;
          for (int i = 0; i < gsv.satellites.size(); i++)
          {
            ShortFieldSet satellite = gsv.satellites.get(i);
            short prn = satellite.prn;
            // Entries with an invalid PRN or a zero azimuth are not counted and get no slot.
            if ((prn <= 0) || (satellite.azimuth == 0))
              continue;
            ItemList satellites;
            // Systems 1 to 6 pick their own list. Any other id falls back to the GPS list.
            switch (satellite.systemId)
            {
            case 1:
              satellites = state.gpsSatellites;
              break;
            case 2:
              satellites = state.glonassSatellites;
              break;
            case 3:
              satellites = state.galileoSatellites;
              break;
            case 4:
              satellites = state.beidouSatellites;
              break;
            case 5:
              satellites = state.qzssSatellites;
              break;
            case 6:
              satellites = state.navicSatellites;
              break;
            default:
              satellites = state.gpsSatellites;
              break;
            }
            // Looking the PRN up first means a satellite reported on several signals shares one
            // slot, and each signal fills a different SNR field below.
            SatelliteSlot slot = satellites.findById(prn);
            boolean known = slot != null;
            if (!known)
            {
              slot = new SatelliteSlot();
              slot.details.setIdentity(gsv.messageCount, satellite.prn);
              slot.countA = satellite.elevation;
              slot.countB = satellite.azimuth;
              // lastId counts the slots added in this pass. removeUnused later subtracts the slots
              // it drops.
              satellites.lastId += 1;
              if ((state.gsaSentences.isNotEmpty()) && (gsaIndex >= 0) && (gsaIndex < state.gsaSentences.size()))
              {
                SatelliteSentence pairedGsa = state.gsaSentences.get(gsaIndex);
                short satellitePrn = satellite.prn;
                boolean found = false;
                Iterator<Integer> iterator = pairedGsa.prns.iterator();
                while (iterator.hasNext())
                {
                  if (satellitePrn == iterator.next().intValue())
                  {
                    found = true;
                    break;
                  }
                }
                // A satellite is marked active when its PRN is listed in the GSA entry paired with
                // this GSV group. currentIndex counts the active slots.
                if ((found) && (!slot.active))
                {
                  slot.active = true;
                  satellites.currentIndex += 1;
                }
              }
            }
            short systemId = satellite.systemId;
            short signalId = gsv.signalId;
            // frequency band of the signal: 1, 2 or 3, -1 if unknown
            int band;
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
                band = 3;
                break;
              case 4:
              case 6:
                band = 1;
                break;
              default:
                band = -1;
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
                band = 1;
                break;
              case 5:
              case 6:
                band = 2;
                break;
              case 7:
              case 8:
              case 9:
              case 10:
                band = 3;
                break;
              default:
                band = -1;
                break;
              }
            }
            else if (systemId == 6)
            {
              if (signalId == 1)
                band = 3;
              else if (signalId == 2)
                band = 2;
              else if (signalId == 3)
                band = 3;
              else if (signalId == 4)
                band = 2;
              else if (signalId == 5)
                band = 1;
              else
                band = -1;
            }
            else
            {
              band = -1;
            }
            // SNR goes to countE, countF or countG by band. Example: systemId 5 with signalId 6 is
            // band 2 and fills countF. GPS (systemId 1) with signalId 1 has band -1 and fills
            // countE. GPS with signalId 7 fills countF if it is still 0, otherwise countG.
            if (band == 2)
              slot.countF = satellite.snr;
            else if (band == 3)
              slot.countG = satellite.snr;
            else if ((signalId == 0) || (signalId == 1))
              slot.countE = satellite.snr;
            else if (slot.countF == 0)
              slot.countF = satellite.snr;
            else
              slot.countG = satellite.snr;
            if (!known)
              satellites.addItem(slot);
          }
        }
        // Runs only when GSV data existed. Slots whose counts are all empty are removed and taken
        // out of lastId.
        state.gpsSatellites.lastId -= removeUnused(state.gpsSatellites);
        state.glonassSatellites.lastId -= removeUnused(state.glonassSatellites);
        state.beidouSatellites.lastId -= removeUnused(state.beidouSatellites);
        state.galileoSatellites.lastId -= removeUnused(state.galileoSatellites);
        state.qzssSatellites.lastId -= removeUnused(state.qzssSatellites);
        state.navicSatellites.lastId -= removeUnused(state.navicSatellites);
      }
      // rowCount is the total number of satellites kept and colCount the number marked active,
      // both summed over all six systems.
      state.rowCount = (state.gpsSatellites.lastId + state.glonassSatellites.lastId + state.beidouSatellites.lastId + state.galileoSatellites.lastId + state.qzssSatellites.lastId + state.navicSatellites.lastId);
      state.colCount = (state.gpsSatellites.currentIndex + state.glonassSatellites.currentIndex + state.beidouSatellites.currentIndex + state.galileoSatellites.currentIndex + state.qzssSatellites.currentIndex + state.navicSatellites.currentIndex);
      // From here on, state refers to the parser's current state rather than the argument, so
      // onStart always reports current.
      state = this.current;
      if (this.listener != null)
        synchronized (state.lock)
        {
          this.listener.onStart(state);
        }
    }
  }

  public SentenceHandler getListener()
  {
    return this.listener;
  }

  /**
   * Synchronized on the parser, the same monitor as swapBuffers, so a caller never sees the
   * reference in the middle of a swap.
   */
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

  /**
   * Copies field number index (0-based, split on ',' or '*') of body into field and returns
   * whether the result is non-blank. pastEnd[0] is set only when the body has too few fields. An
   * empty field returns false with pastEnd left false.
   */
  public boolean extractField(NativeString body, NativeString field, int index, boolean[] pastEnd)
  {
    if (pastEnd != null)
      pastEnd[0] = false;
    if (field == null)
      return false;
    if ((body == null) || (body.isEmpty2()))
    {
      field.clear();
      return false;
    }
    if (index < 0)
    {
      field.clear();
      if (pastEnd != null)
        pastEnd[0] = true;
      return false;
    }
    int nextStart = -1;
    int pos;
    // Fast path, used when splitFields ran on this same body. Example: body "12,,N" (length 5)
    // gives positions [0,3,4,6] and count 4. Index 0 copies from 0 up to separator 2, which is
    // "12". Index 1 hits ',' at 3, so the field is empty. Index 3 is at least count-1, so it is
    // past the end.
    if ((this.fieldIndex.reset) && (this.fieldIndex.value == body.getSerial()))
    {
      // positions were already computed by splitFields
      if (index >= this.fieldIndex.count - 1)
      {
        field.clear();
        if (pastEnd != null)
          pastEnd[0] = true;
        return false;
      }
      pos = this.fieldIndex.positions[index];
      if (pos >= body.getLength())
      {
        field.clear();
        return false;
      }
      char c = body.charAt(pos);
      if ((c == ',') || (c == '*') || (c == '\000'))
      {
        field.clear();
        return false;
      }
      if (index + 1 < this.fieldIndex.count)
        nextStart = this.fieldIndex.positions[(index + 1)];
    }
    else
    {
      // Slow path: count commas from the start. Example: for body "a," and index 1, the scan steps
      // past the comma to the end and returns false without pastEnd, because the separator count
      // already matches.
      pos = 0;
      int separators = 0;
      while ((separators != index) && (pos < body.getLength()))
      {
        char c = body.charAt(pos);
        if (c == ',')
          separators++;
        pos++;
        if (pos >= body.getLength())
        {
          field.clear();
          if ((pastEnd != null) && (separators != index))
            pastEnd[0] = true;
          return false;
        }
      }
      char c = body.charAt(pos);
      if ((c == ',') || (c == '*'))
      {
        field.clear();
        return false;
      }
    }
    // nextStart stays -1 for the last field and on the counting path, so the copy runs to the next ',' or
    // '*' or to the end.
    if (nextStart <= 0)
    {
      field.clear();
      for (; pos < body.getLength(); pos++)
      {
        char c = body.charAt(pos);
        if ((c == ',') || (c == '*'))
          break;
        field.append(c);
      }
    }
    else
    {
      // end is the index of the separator that closes this field, one before the next field's
      // start. For the last field it equals the body length, because of the sentinel that
      // splitFields adds at length+1.
      int end = nextStart - 1;
      if (end > body.getLength())
      {
        field.clear();
        return false;
      }
      field.assignSubstring(body, pos, end);
    }
    return !field.isBlank();
  }

  /**
   * The hash narrows the search to one bucket. The full text comparison then resolves different
   * addresses that share a hash.
   */
  protected HandlerEntry findHandler(int hash, NativeString address)
  {
    HandlerList bucket = this.handlers.get(Integer.valueOf(hash));
    if (bucket == null)
      return null;
    for (HandlerEntry entry : bucket.handlers)
    {
      if (address.compareTo(entry.sentenceText) == 0)
        return entry;
    }
    return null;
  }

  public synchronized ParserState getNext()
  {
    return this.next;
  }

  public boolean isTalker(String talker)
  {
    return this.name.equalsIgnoreCase(talker);
  }

  /**
   * Locks oldState, then newState. swapBuffers calls this with the previous current first, which
   * matches the order in which it already holds those two locks.
   */
  protected void notifySwap(ParserState oldState, ParserState newState)
  {
    if (this.listener != null)
      synchronized (oldState.lock)
      {
        synchronized (newState.lock)
        {
          this.listener.onChange(oldState, newState);
          return;
        }
      }
  }

  public void notifyLog(String message)
  {
    if (this.listener != null)
      synchronized (this.current.lock)
      {
        this.listener.onError(this.current, message);
        return;
      }
  }

  /**
   * length is the number of bytes read from index 0. Parser state persists across calls, so a
   * sentence may span several feeds.
   */
  public void feed(byte[] buffer, int length)
  {
    // A zero length is ignored. A negative length makes the loop skip at once.
    if ((buffer == null) || (length == 0))
      return;
    // on a malformed sentence, scanning resumes right after the last byte seen while hunting for a start character
    int restartCount = length;
    int restartIndex = 0;
    int index = 0;
    while (length > 0)
    {
      int remaining = length - 1;
      int nextIndex = index + 1;
      char c = (char)buffer[index];
      // The converted state picks one of five branches: hunt for a start character (0), collect
      // the address (1), collect the body (2), read the high hex digit of the checksum (3), or
      // read the low digit and finish (4). Any other value resets parseState to 1.
      int state = AntennaCodes.ordinalOf(this.parseState);
      // Each byte seen while hunting clears all per-sentence buffers, so nothing from an abandoned
      // sentence leaks into the next one. Control characters never start a sentence.
      if (state == 0)
      {
        this.fieldIndex.clear();
        this.startChar = '\000';
        this.fieldBuffer.clear();
        this.sentenceBuffer.clear();
        this.checksumXor = 0;
        if (c >= ' ')
        {
          if (c == '$')
          {
            this.startChar = '$';
            this.parseState = 2;
          }
          else if ((this.customStart0 != '\000') && (c == this.customStart0))
          {
            this.startChar = this.customStart0;
            this.parseState = 2;
          }
          else if ((this.customStart1 != '\000') && (c == this.customStart1))
          {
            this.startChar = this.customStart1;
            this.parseState = 2;
          }
          else if ((this.customStart2 != '\000') && (c == this.customStart2))
          {
            this.startChar = this.customStart2;
            this.parseState = 2;
          }
          else if ((this.customStart3 != '\000') && (c == this.customStart3))
          {
            this.startChar = this.customStart3;
            this.parseState = 2;
          }
        }
        // Hunting bytes are consumed and the restart point moves past them, so a later rewind
        // never rescans them.
        index = nextIndex;
        restartIndex = index;
        length = remaining;
        restartCount = length;
        continue;
      }
      switch (state)
      {
      case 1:
        if (c == '*')
        {
          this.sentenceBuffer.clear();
          this.parseState = 4;
        }
        else if (c == ',')
        {
          // The ',' ending the address counts toward the checksum, because the NMEA checksum
          // covers every character between the start character and '*'.
          this.checksumXor ^= c;
          this.sentenceBuffer.clear();
          this.parseState = 3;
        }
        else
        {
          this.checksumXor ^= c;
          this.fieldBuffer.append(c);
          // An address of 32 or more characters is treated as garbage: parsing restarts at the
          // saved restart point with parseState 1.
          if (this.fieldBuffer.length2() >= 32)
          {
            this.parseState = 1;
            length = restartCount;
            index = restartIndex;
            continue;
          }
        }
        break;
      case 2:
        if (c == '*')
        {
          this.parseState = 4;
        }
        else if ((c == '\r') || (c == '\n'))
        {
          // A line ending with no '*' finishes a sentence without a checksum, but only if an
          // address was collected.
          if (this.fieldBuffer.length2() > 0)
            finishSentence(false);
          this.parseState = 1;
        }
        else
        {
          this.checksumXor ^= c;
          this.sentenceBuffer.append(c);
          if (this.sentenceBuffer.length2() >= 4096)
          {
            this.parseState = 1;
            length = restartCount;
            index = restartIndex;
            continue;
          }
        }
        break;
      case 3:
        // The high hex digit is stored times 16. An invalid digit gives digit -1, so -16, which
        // fails the < 0 test and rewinds.
        if ((this.checksumValue = Character.digit(c, 16) * 16) < 0)
        {
          this.parseState = 1;
          length = restartCount;
          index = restartIndex;
          continue;
        }
        this.parseState = 5;
        break;
      case 4:
      {
        // The low digit is OR-ed into the high part. Example: "*4A" gives 4*16 = 64, and 64 | 10 =
        // 74 = 0x4A.
        int digit = Character.digit(c, 16);
        if (digit < 0)
          this.checksumValue = -1;
        else
          this.checksumValue = digit | this.checksumValue;
        if (this.checksumValue < 0)
        {
          this.parseState = 1;
          length = restartCount;
          index = restartIndex;
          continue;
        }
        try
        {
          // A rejected checksum rewinds the same way as a malformed sentence. A successful one
          // returns to parseState 1 and scanning continues with the next byte.
          if (!finishSentence(true))
          {
            this.parseState = 1;
            length = restartCount;
            index = restartIndex;
            continue;
          }
          this.parseState = 1;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Log.d("g", "Original NMEA: " + this.fieldBuffer.getValue() + this.sentenceBuffer.getValue() + "*" + StringFormat.formatWithLocale(Locale.ENGLISH, "%02X", new Object[] { Integer.valueOf(this.checksumValue) }));
        }
        break;
      }
      default:
        this.parseState = 1;
        break;
      }
      index = nextIndex;
      length = remaining;
    }
  }

  /**
   * acceptSentence is called twice: first with true, where a false result skips both parsing and
   * the second call, and again with false after parsing. The second call happens even when
   * splitFields fails on an empty body or the handler throws.
   */
  public void dispatch(char delimiter, int hash, NativeString address, NativeString body, int checksum)
  {
    SentenceHandler handler = this.listener;
    if ((handler != null) ? handler.acceptSentence(this, delimiter, hash, address, body, checksum, true) : true)
    {
      // splitFields must run before the handler, because extractField relies on its cached
      // positions for this body.
      if (splitFields(body))
      {
        if (delimiter == '$')
        {
          if (delimiter == '$')
          {
            try
            {
              HandlerEntry entry = findHandler(hash, address);
              if (entry != null)
              {
                ParserState state = getCurrent();
                synchronized (state.lock)
                {
                  // A GSV sentence arriving while mode is 2 switches the state to mode 1 before
                  // the handler runs.
                  if ((state.mode == 2) && (!entry.sentenceText.contains("GSA")) && (entry.sentenceText.endsWith("GSV")))
                    state.mode = 1;
                  // The handler runs while holding the current state's lock, so it does not
                  // interleave with swapBuffers or mergeSatellites on that state.
                  entry.sentenceParser.parseSentence(this, entry, address, body, null, state);
                }
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        else
        {
          try
          {
            HandlerEntry entry = findHandler(hash, address);
            if (entry != null)
            {
              ParserState state = getCurrent();
              synchronized (state.lock)
              {
                entry.sentenceParser.parseSentence(this, entry, address, body, null, state);
              }
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      handler = this.listener;
      if (handler != null)
        handler.acceptSentence(this, delimiter, hash, address, body, checksum, false);
    }
  }

  /**
   * Registering the same address and delimiter twice adds a second entry, but findHandler returns
   * only the first one.
   */
  protected void registerSentence(char delimiter, String address, SentenceParser parser)
  {
    // The pooled string is used only to compute the hash and is recycled in the finally block. The
    // entry builds its own copy of the text from address.
    NativeString pooled = NativeStringPool.getInstance().obtainFromString(address, "NMEAParserNativeString.RegHandler()");
    try
    {
      int hash = pooled.hash(delimiter);
      HandlerList bucket = this.handlers.get(Integer.valueOf(hash));
      if (bucket == null)
      {
        bucket = new HandlerList(hash);
        this.handlers.put(Integer.valueOf(hash), bucket);
      }
      bucket.handlers.add(new HandlerEntry(hash, delimiter, address, parser));
    }
    finally
    {
      pooled.recycle();
    }
  }

  /**
   * Walks backwards so that removing an item does not shift the indices still to be visited.
   * Returns the number removed so callers can adjust lastId.
   */
  protected int removeUnused(ItemList items)
  {
    int i = items.size() - 1;
    int removed = 0;
    for (; i >= 0; i--)
    {
      if (!items.getItem(i).hasAnyCount())
      {
        items.removeItem(i);
        removed++;
      }
    }
    return removed;
  }

  /**
   * Locks current, then next, the same order swapBuffers uses.
   */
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
   * Slots 0 to 3 are accepted and any other slot returns false. Passing '\000' disables a slot,
   * because feed ignores custom starts equal to '\000'.
   */
  public boolean setCustomStart(int slot, char start)
  {
    switch (slot)
    {
    default:
      return false;
    case 0:
      this.customStart0 = start;
      return true;
    case 1:
      this.customStart1 = start;
      return true;
    case 2:
      this.customStart2 = start;
      return true;
    case 3:
    }
    this.customStart3 = start;
    return true;
  }

  public void setListener(SentenceHandler listener)
  {
    this.listener = listener;
  }

  /**
   * Records the start of each field in fieldIndex and tags it with the body's serial, so
   * extractField can find the field directly. Returns false and leaves the cache invalid for a
   * null or empty body.
   */
  public boolean splitFields(NativeString body)
  {
    this.fieldIndex.clear();
    if ((body == null) || (body.isEmpty2()))
      return false;
    int length = body.getLength();
    this.fieldIndex.reset = true;
    this.fieldIndex.value = body.getSerial();
    addFieldPosition(0);
    int j;
    for (int i = 0; i < length; i = j)
    {
      j = i + 1;
      char c = body.charAt(i);
      if ((c == ',') || (c == '*'))
      {
        addFieldPosition(j);
      }
    }
    // Sentinel at length+1 so that the last field's end (sentinel minus one) equals the body
    // length, the same as for any other field.
    addFieldPosition(length + 1);
    return true;
  }

  private void addFieldPosition(int position)
  {
    FieldIndex index = this.fieldIndex;
    // The array starts at 256 entries and doubles when full, so bodies with any number of fields
    // fit.
    if (index.count >= index.positions.length)
      index.positions = Arrays.copyOf(index.positions, index.positions.length * 2);
    index.positions[index.count++] = position;
  }

  /**
   * Holds the parser monitor and both state locks, so handlers, getters and mergeSatellites cannot
   * observe a half-swapped pair.
   */
  public synchronized void swapBuffers()
  {
    synchronized (this.current.lock)
    {
      synchronized (this.next.lock)
      {
        ParserState outgoing = this.current;
        if (this.listener != null)
          synchronized (outgoing.lock)
          {
            this.listener.onFinish(outgoing);
          }
        ParserState previousNext = this.next;
        ParserState previousCurrent = this.current;
        this.next = previousCurrent;
        this.current = previousNext;
        // Settings collected into the outgoing state are merged into the incoming one before it is
        // reset with reset(true).
        if (previousCurrent != previousNext)
          previousNext.settings.mergeFrom(previousCurrent.settings);
        this.current.reset(true);
        // Fix quality, DOP, date, misc data, mode and the collected GSV and GSA sentences carry
        // over from the outgoing state, so the new current state starts from the last known values
        // rather than empty.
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
        catch (Exception e)
        {
          e.printStackTrace();
        }
        notifySwap(this.next, this.current);
      }
    }
  }

  protected static final class HandlerList
  {
    ArrayList<NmeaParser.HandlerEntry> handlers = new ArrayList(4);

    HandlerList(int hash)
    {
    }
  }

  public static final class HandlerEntry
  {
    /**
     * Holds the hash of delimiter plus address under which the entry was registered.
     */
    public int sentenceId;
    public final NativeString sentenceText;
    public NmeaParser.SentenceParser sentenceParser;

    public HandlerEntry(int sentenceId, char delimiter, String address, NmeaParser.SentenceParser sentenceParser)
    {
      this.sentenceId = sentenceId;
      NativeString text = new NativeString();
      text.set(address);
      this.sentenceText = text;
      this.sentenceParser = sentenceParser;
    }
  }

  public static abstract interface SentenceParser
  {
    /**
     * Called by dispatch under the current state's lock, always with null userData. callbacks is
     * the parser, so implementations can call extractField on body.
     */
    public abstract void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString address, NativeString body, Object userData, ParserState state);
  }

  protected static class FieldIndex
  {
    /**
     * reset and value together mark the cached positions as belonging to the body with that
     * serial. clear() invalidates them.
     */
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
