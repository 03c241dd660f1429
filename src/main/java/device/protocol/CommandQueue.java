/*
 * Keeps one process-wide list of requests sent to an instrument, builds their "%R1Q" request
 * lines, and matches incoming "%R1P" replies back to those requests. All queue access locks on the
 * CommandQueue class. A request has time -1 until it is sent. A positive time marks it as sent,
 * and getStatus and findByTrnId only consider such requests. Requests built with index -1 carry a
 * placeholder that enqueue replaces with a transaction number from nextTrnId. parseReply uses that
 * number, or the head of the queue, to attach the matching request. popRequest then removes it.
 */
package device.protocol;

import android.util.Log;

import app.instrument.MeasureMode;
import app.instrument.TargetType;

import app.text.NativeString;
import app.text.NativeStringPool;

import app.util2.StringUtils;

import parsing.SentenceParser;

import text.StringFormat;

import worker.TaskConfig;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lista de comandos em andamento pendentes de resposta
 */
public final class CommandQueue
  {
   private static final String TAG = CommandQueue.class.getSimpleName();


   public static final int NO_ID = 0;

   /**
    * Reply codes after which a request may be retried; they are stored in TaskConfig.indices.
    */
   private static final int[] RETRY_CODES = new int[] { 0x10, 0x12 };


   public static final TaskConfig createCheckPower()
     {
      // Index -1 defers numbering to enqueue; no parameters, one attempt, a 3000 ms timeout.
      return CommandQueue.buildRequest(Command.CSV_CheckPower, -1, null, 1, 3000, RETRY_CODES);
     }

   public static final TaskConfig createGetAngle()
     {
      String[] prms = new String[1];
      prms[0] = "0";
      // Single parameter "0", up to two attempts, 3000 ms timeout, no retry codes.
      return CommandQueue.buildUnnumbered(Command.TMC_GetAngle, prms, 2, 3000, null);
     }

// converte um modo de leitura
   public static MeasureMode toMeasureMode(int mode)
     {
      // Device codes 2, 7, 6 and 10 map to the listed modes; any other code falls back to
      // SingleFine.
      switch(mode)
        {
         case 2:
            return MeasureMode.SingleFine;

         case 7:
            return MeasureMode.LoopCoarse;

         case 6:
            return MeasureMode.LoopFine;

         case 10:
            return MeasureMode.AverageFine;

         default:
            return MeasureMode.SingleFine;
        }
     }

// converte entre códigos (pela posição do modo no enum)
   public static int toCode(MeasureMode mode)
     {
      int measMode;

      // Maps by the enum's ordinal: ordinals 3 and 6 give 7, ordinal 4 gives 6, ordinal 5 gives
      // 10, and every other ordinal gives 2. Reordering MeasureMode changes the codes sent.
      switch(mode.ordinal())
        {
         case 3:
         case 6:
            measMode = 7;
            break;

         case 4:
            measMode = 6;
            break;

         case 5:
            measMode = 10;
            break;

         default:
            measMode = 2;
        }

      return measMode;
     }

// tipo do prisma para modos (pela posição do tipo no enum)
   public static final int prismTypeCode(TargetType prismType)
     {
      // Also by ordinal: 2 gives 0, 3 gives 2, 4 gives 3, and anything else gives 1, so the
      // TargetType declaration order must stay fixed.
      switch(prismType.ordinal())
        {
         case 2:
            return 0;

         case 3:
            return 2;

         case 4:
            return 3;

         default:
            return 1;
        }
     }

   public static final TargetType prismTypeFromCode(int val)
     {
      // Codes outside 0 to 3 default to Prism.
      switch(val)
        {
         case 0:
            return TargetType.Prism;

         case 1:
            return TargetType.NoPrism;

         case 2:
            return TargetType.Reflector;

         case 3:
            return TargetType.RemotePrism;

         default:
            return TargetType.Prism;
        }
     }


/**
 * Enfileira um comando antes dos que ainda não foram enviados.
 */
   public static void enqueueAfterSent(TaskConfig cmd)
     {
      synchronized(CommandQueue.class)
        {
         // Marks the command as not yet sent.
         cmd.time = -1;

// localiza o comando mais antigo ainda não enviado,
         int index = 0;
         // Counts only the unbroken run of sent commands at the head of the queue. For [sent,
         // sent, unsent, sent] the index is 2, so the command goes before the first unsent one.
         for(int i = 0; i < queue.size(); i++)
           {
            TaskConfig cmd2 = queue.get(i);
            if(cmd2.time >= 0)
               index++;
            else
               break;
           }

// finaliza
         if(cmd.index < 0)
           {
            // Numbers the command and replaces the placeholder in its request line, so the reply
            // can later be matched by findByTrnId.
            int trnId = nextTrnId();
            cmd.index = trnId;
            cmd.text = cmd.text.replace("{$TRNID$}", String.valueOf(trnId));
           }

// coloca o comando depois dos já enviados
         queue.add(index, cmd);
        }
     }


/**
 * Enfileira um comando novo.
 */
   public static void enqueue(TaskConfig cmd)
     {
      synchronized(CommandQueue.class)
        {
         cmd.time = -1;

// finaliza
         if(cmd.index < 0)
           {
            int trnId = nextTrnId();
            cmd.index = trnId;
            cmd.text = cmd.text.replace("{$TRNID$}", String.valueOf(trnId));
           }

         // Appends at the tail, behind both sent and unsent commands.
         queue.add(cmd);
        }
     }

   public static void dequeue(TaskConfig request)
     {
      synchronized(CommandQueue.class)
        {
// remove o comando da lista
         queue.remove(request);
        }
     }

/**
 * Cria um novo comando e cria em strings.
 * @param cmd       - comando
 * @param index     - index (-1 padrão para auto)
 * @param prms      - parâmetros
 * @param maxCnt    - número de repetições
 * @param timeout   - timeout do comando
 * @param retryCode - erros para repetição
 * @return comando atualizado
 */
   public static TaskConfig buildRequest(Command cmd, int index, String[] prms, int maxCnt, int timeout, int[] retryCode)
     {
      // The request line has the form "%R1Q,<code>,<index>:<params>" plus CRLF. "%%" in the format
      // yields a literal "%".
      TaskConfig output = new TaskConfig();
      String prmout = "";
      if(prms!=null)
        prmout = StringUtils.joinWrapped(",", "", prms);

      output.id = cmd.getCode();
      output.index = index;
      output.values = prms;


      // With index -1, the text keeps "{$TRNID$}" until enqueue substitutes a transaction number.
      if(index >= 0)
         output.text = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1Q,%1$d,%2$d:%3$s\r\n", output.id, output.index, prmout);
      else
         output.text = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1Q,%1$d,%2$s:%3$s\r\n", output.id, "{$TRNID$}", prmout);

      output.indices = retryCode;
      output.count = maxCnt;
      output.timeout = timeout;
      // -1 marks the request as unsent, so it is skipped by findByTrnId and reported as pending by
      // getStatus.
      output.time = -1;

      output.owner = null;

      return output;
     }

   public static TaskConfig buildUnnumbered(Command cmd, String[] prms, int maxCnt, int timeout, int[] retryCode)
     {
      // Index -1 means enqueue will assign the transaction number.
      return buildRequest(cmd, -1, prms, maxCnt, timeout, null);
     }


   /**
    * Last issued transaction number; it is shared by all callers and guarded by the class lock.
    */
   private static int trnCounter = 0;

   public static int nextTrnId()
     {
      synchronized(CommandQueue.class)
        {
         int val = trnCounter;
         // Reduces to val % 255 + 1, so numbers run 1 to 255 and wrap: 0 gives 1, 254 gives 255,
         // 255 gives 1. Zero is never issued.
         val = ((val - 1) + 1) % 255 + 1;

         trnCounter = val;
         return val;
        }
     }

/**
 * Obtém o item na primeira posição.
 * @return comando.
 */
   public static TaskConfig peekFirst()
     {
      return getAt(0);
     }

/**
 * Obtém o item na posição indicada.
 * @param index - posição do item.
 * @return comando
 */
   public static TaskConfig getAt(int index)
     {
      synchronized(CommandQueue.class)
        {
         TaskConfig cmd = null;
         int count = queue.size();

         // Returns null for an index outside the queue instead of throwing.
         if(index >= 0 && index < count)
            cmd = queue.get(index);

          return cmd;
        }
     }

   public static TaskConfig findByTrnId(int index, int depth)
     {
      synchronized(CommandQueue.class)
        {
         TaskConfig cmd = null;
         final int count = queue.size();

         // Only the first depth entries are searched. parseReply passes 2, so a reply can only
         // match one of the two oldest requests.
         final int iterations = Math.min(count, depth);

         for(int i = 0; i < iterations; i++)
           {
            TaskConfig task = queue.get(i);
            // Only sent requests, those with time > 0, can own a reply.
            if(task.time > 0)
              if(task.index == index)
                {
                 cmd = task;
                 break;
                }
           }

         return cmd;
        }
     }



  public static int getStatus(TaskConfig cmd)
    {
     int state;

     synchronized(CommandQueue.class)
       {
// comando enviado e com timeout expirado
        if(cmd.time > 0 && System.currentTimeMillis()-cmd.time>cmd.timeout)
          {
           if(cmd.count==0)
             state = 4;
           else
             state = 3;
          }
        else
          state = 2;
       }

     return state;
    }

// limpa a fila

   public static void clearQueue()
     {
      synchronized(CommandQueue.class)
        {
         queue.clear();
        }
     }

   /**
    * The single queue shared by all callers; every access goes through the class lock.
    */
   private static final ArrayList<TaskConfig> queue = new ArrayList<>(16);

/**
 * Análise de reposta do estação.
 */
   public static ParseResult parseReply(NativeString text)
     {
      // Results start in their reset state, so any early return reports success false with -1
      // fields.
      ParseResult output = new ParseResult();

      try
          {
           output.success = false;
           output.packet.assign(text);

// ignora coisas que não sejam comandos
           if (text.isEmpty())
             return output;

           // Lines without the reply prefix are either continuous-measure data or ignored.
           if (text.startsWith("%R1P,") == false)
             {
              // Continuous data is reported as SPC_ManualMeasure with no request attached. Its
              // values are looked up by numeric field id in the parsed sentence.
              if (text.startsWith("11...."))
                {
// é uma resposta de contínuo, diferente dos outros....
                 output.success = true;
                 output.value = 0;
                 output.errorCode = 0;
                 output.status = 0;
                 output.cmdId = Command.SPC_ManualMeasure.getCode();
                 output.request = null;
                 output.isAnswer = true;

                 SentenceParser.ParseState state = new SentenceParser.ParseState();
                 SentenceParser.parseSentence(-1, text.getValue(), state);

                 if(state.valid)
                   {
                    SentenceParser.ParsedField hz = SentenceParser.findField(11, state);
                    SentenceParser.ParsedField vt = SentenceParser.findField(21, state);
                    SentenceParser.ParsedField dist = SentenceParser.findField(22, state);
                    SentenceParser.ParsedField slant = SentenceParser.findField(31, state);
                    SentenceParser.ParsedField de = SentenceParser.findField(58, state);
                    SentenceParser.ParsedField dn = SentenceParser.findField(59, state);

                    // fields are built only when all six values exist, in the order distance,
                    // vertical, horizontal text, slant, de, dn, then "2". If any value is missing,
                    // fields stays null.
                    if(hz!=null && vt!=null && dist!=null && slant!=null && de!=null && dn!=null)             // leitura numérica
                      {
                       output.fields = new String[]
                         {
                          StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", dist.value),
                          StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", vt.value),
                          hz.text,
                          StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", slant.value),
                          StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", de.value),
                          StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", dn.value),
                          "2",
                         };
                      }
                   }
                 else
                    output.fields = new String[] { "" };
                }

              return output;
             }

// sem separador de dados não é uma resposta completa
           if (!text.contains(":"))
             return output;

           // A line with the prefix and a ":" counts as parsed even when no request matches it.
           output.success = true;
           int pos = text.indexOf(":");
           NativeString head = text.substring(0, pos);
           NativeString tail = text.substringFrom(pos + 1);

           try
             {
              // For "%R1P,0,5:0,1.23", head is "%R1P,0,5" and tail is "0,1.23".
              String[] parts1 = head.split("\\,");
              String[] parts2 = tail.split("\\,");

              // The second head token is the reply value; for the example it is 0.
              output.value = Integer.parseInt(parts1[1]);
              boolean tracking = (output.value == Command.XXX_BeginContinuousTrackingMeas.getCode());

              if (tracking == false)
                {
                 output.errorCode = 0;
                 // The optional third head token is stored in errorCode and is later matched as
                 // the transaction number; for the example it is 5.
                 if (parts1.length > 2)
                    output.errorCode = Integer.parseInt(parts1[2]);

                 output.status = Integer.parseInt(parts2[0]);
                 // The first tail token is the status; the rest become fields with surrounding
                 // double quotes removed, giving ["1.23"] in the example.
                 output.fields = new String[parts2.length - 1];
                 for (int i = 1; i < parts2.length; i++)
                   {
                    output.fields[i - 1] = parts2[i];
                    if (output.fields[i - 1].startsWith("\"") && output.fields[i - 1].endsWith("\""))
                       output.fields[i - 1] = output.fields[i - 1].substring(1, output.fields[i - 1].length() - 1);
                   }

                 output.cmdId = -1;
                 output.request = null;
                }
              else
                {
                 // A tracking reply keeps every tail token as a field and is flagged with
                 // errorCode 0x100 instead of a transaction number.
                 output.errorCode = 0x100;
                 output.status = 0;
                 output.fields = new String[parts2.length];
                 for (int i = 0; i < parts2.length; i++)
                   {
                    output.fields[i] = parts2[i];
                    if (output.fields[i].startsWith("\"") && output.fields[i].endsWith("\""))
                       output.fields[i] = output.fields[i].substring(1, output.fields[i].length() - 1);
                   }
                 output.cmdId = Command.XXX_BeginContinuousTrackingMeas.getCode();
                 output.request = null;
                 output.value = 0;
                }

              // Only tracking replies are flagged as answers; they are never matched against the
              // queue.
              output.isAnswer = tracking;

              if (tracking == false)
                {
                 TaskConfig possibleReq = null;

                 // cmdId is always -1 at this point, so an unnumbered reply is matched to the head
                 // of the queue whenever the queue is not empty.
                 if (output.errorCode < 1)
                   {
// sem número de transação, compara com o primeiro da fila
                    possibleReq = peekFirst();

                    if (possibleReq != null && (output.cmdId <= 0 || possibleReq.id == output.cmdId))
                      {
                       output.request = possibleReq;

                       if (output.cmdId <= 0)
                          output.cmdId = possibleReq.id;
                      }
                    else
                       Log.d(TAG, "Unable to match received data with sent data!");
                   }
                 else
                   {
// procura nos primeiros N pelo número da transação
                    possibleReq = findByTrnId(output.errorCode, 2);
                    // A numbered reply is matched against the two oldest sent requests.
                    if (possibleReq != null)
                      {
                       output.request = possibleReq;

                       if (output.cmdId <= 0)
                          output.cmdId = possibleReq.id;
                      }
                    else
                       Log.d(TAG, "Unable to match received data with sent data!");

                   }
                }
             }
           catch (Exception ex)
             {
// ignora os ACK e erros de processamento
              ex.printStackTrace();
             }
           finally
             {
              // head and tail are pooled strings and must go back to the pool even when parsing
              // throws.
              NativeStringPool.getInstance().recycle(head, "BrataniaR80Cmds.SlaveToHost() #1");
              NativeStringPool.getInstance().recycle(tail, "BrataniaR80Cmds.SlaveToHost() #2");
             }
          }
        catch (Exception ex)
          {
           ex.printStackTrace();

           // Any failure leaves the result in its empty state, with success false.
           output.reset();
          }

      return output;
     }

   /**
    * Parse output. request refers to the matched queue entry, which stays queued until popRequest
    * is called.
    */
   public static class ParseResult
     {
      public boolean success;
      public NativeString packet;
      public int value;
      public int errorCode;
      public int status;
      public String[] fields;
      public int cmdId;
      public TaskConfig request;
      public boolean isAnswer;

      public ParseResult()
        {
         // The packet buffer comes from the shared pool, and reset clears it.
         this.packet = NativeStringPool.getInstance().obtain();
         reset();
        }

/**
 * Remove a requisição confirmada da lista.
 * @return sucesso.
 */
      public boolean popRequest()
        {
         // Removes the matched request under the same lock as every other queue access. It returns
         // false when no request was matched or the request was already removed.
         synchronized(CommandQueue.class)
           {
            if(this.request!=null)
               return queue.remove(this.request);
            else
              {
               Log.d(ParseResult.class.getSimpleName(), "Trying to pop a null possibleReq!");
               return false;
              }
           }
        }

      /**
       * -1 marks the numeric fields as unset; the packet is cleared in place rather than replaced.
       */
      public final void reset()
        {
         this.success = false;
         this.packet.clear();
         this.value = -1;
         this.errorCode = -1;
         this.status = -1;
         this.fields = null;
         this.cmdId = -1;
         this.request = null;
         this.isAnswer = false;
        }
     }
  }
