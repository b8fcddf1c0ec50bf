/*
 * Sends one request per call to a remote service over a new TCP socket and hands the reply to a
 * BytesResponseCallback on the Android main thread. Each public send or fetch method wraps the
 * whole exchange in a Runnable on the shared EXECUTOR pool. That Runnable fills a PkgHead, writes
 * the header's bytes and then the body, reads a fixed 32-byte reply header, parses it into a
 * second PkgHead, and collects body chunks until the running count reaches the parsed body length.
 * What reaches the callback is then picked from that header's getError() value and posted through
 * a Handler bound to the main Looper. fetchData, fetchLargeBytes and fetchPayload first read and
 * drop a leading block whose size firstObjLength takes from getHeaderLength(). The singleton has
 * no instance fields, so overlapping calls share only the thread pool, and each uses its own
 * socket and buffers.
 */
package com.fentara.netsocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.Msgobj12;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketClient  {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an object whose construction it cannot yet see.
     */
    private static volatile SocketClient instance;
    /**
     * The pool sizes below scale with this value. For example, 4 cores give a core size of 5 and a
     * maximum of 9.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;

    /**
     * Because the LinkedBlockingQueue has no capacity limit, ThreadPoolExecutor queues extra tasks
     * instead of starting threads past CORE_POOL_SIZE. With 4 cores, at most 5 exchanges therefore
     * run at once and the rest wait in order. The 5-second keep-alive applies only to threads
     * above the core size.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * The constructor is private, so getInstance is the only way to obtain the object.
     */
    private SocketClient() {

    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static SocketClient getInstance() {
        if (null == instance) {
            synchronized (SocketClient.class) {
                if (null == instance) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the connect, write, read and callback all happen later on a pool thread. On
     * success the decoded reply string is posted to callback. On any exception an empty string is
     * posted instead.
     */
    public void sendMessage(final SocketObj request, final Msgobj msg, final BytesResponseCallback callback) {
        // The Handler is bound to the main Looper rather than the caller's, so every onSuccess
        // below runs on the main thread whichever thread called sendMessage.
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                byte[] bodyBytes;
                byte[] txt;
                // socket, os and is are declared before the try so the finally block can still
                // reach socket when an exception cuts the try short.
                Socket socket = null;
                OutputStream os = null;
                InputStream is = null;
                try {
                    // Only the info type and body length are set on this outgoing header. Every
                    // other field keeps whatever PkgHead starts with.
                    PkgHead pkgHead = new PkgHead();
                    pkgHead.setInfoType(msg.type);
                    // A fresh connection is opened for every call and nothing is reused. The pool
                    // thread blocks here until the connect finishes or throws.
                    socket = new Socket(Tool.host("203.0.113.10"), 30001);
                    os = socket.getOutputStream();
                    String bodyText = msg.content;
                    // The length is counted in UTF-8 bytes, not chars. For example, "héllo" has 5
                    // chars but gives 6 bytes, and 6 is what goes into the header.
                    bodyBytes = bodyText.getBytes("UTF-8");
                    pkgHead.setBodyLength((long) bodyBytes.length);
                    // The header goes out before the body so the peer learns the body length
                    // before the body arrives.
                    os.write(pkgHead.toBytes());
                    os.write(bodyText.getBytes());

                    // The reply header has a fixed size of 32 bytes. readFully waits until all 32
                    // have arrived, or throws EOFException if the stream ends first, which sends
                    // control to the catch.
                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                    PkgHead pkgHead1 = new PkgHead();
                    // parse fills pkgHead1 from those 32 bytes, and its getBodyLength() and
                    // getError() then drive the loop and the branch below.
                    pkgHead1.parse(headBuffer);
                    byte[] bytes = new byte[1024];
                    // len is the running total of body bytes collected so far. It is compared
                    // against the header's length after each read.
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Reads in 1024-byte chunks until the collected count reaches
                    // pkgHead1.getBodyLength(). A read may return fewer bytes than asked, so the
                    // running count, not the number of reads, ends the loop. For example,
                    // getBodyLength()=2500 takes at least three reads (1024, 1024, 452).
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        // The check uses >= and comes after the write, so bytes from the last read
                        // are kept even if they run past the length. If read returns -1 before the
                        // length is reached, the loop ends with whatever was collected and no
                        // error is raised.
                        if (len >= (pkgHead1.getBodyLength())) {
                            break;
                        }
                    }
                    txt = bos.toByteArray();
                    // The whole collected body is decoded at once, so a multi-byte character split
                    // across two reads is still joined correctly.
                    final String s = new String(txt, "utf-8");
                    Log.e("ss", s + "==");
                    if (null != s) {
                        // Only a null getError() delivers the body. When getError() is "Err" the
                        // callback gets a fixed message instead. For any other non-null value no
                        // callback runs at all.
                        if (pkgHead1.getError() != null) {
                            // equals is exact and case-sensitive, so "err" or "Err " does not
                            // match and no callback is posted for them.
                            if (pkgHead1.getError().equals("Err")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fixed text arrives through onSuccess just like a
                                        // real body, so callers receive it as an ordinary reply
                                        // string.
                                        callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(s);
                                }
                            });
                        }

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("OA服务器错误！！！");
                            }
                        });
                    }
                    // These closes run only on the normal path. When an exception skips them, the
                    // finally block still handles the socket.
                    bos.close();
                    os.close();
                    is.close();
                    socket.close();
                } catch (final Exception e) {
                    // Any exception in the try ends up here, including a failed connect, an
                    // EOFException from readFully or an error thrown by parse. It is logged and
                    // then reported to the callback as an empty string.
                    Log.e("Exception",e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess("");
                        }
                    });
                } finally {
                    // This runs after both the normal path and the catch. socket is still null
                    // here if the Socket constructor itself threw.
                    SocketUtil.close(socket);
                }
            }
        };
        // execute only queues the task. If all core threads are busy, it waits in the unbounded
        // queue behind earlier calls.
        EXECUTOR.execute(task);
    }

    /**
     * Sends msg.content like sendMessage, but the header also carries mode 3, the header argument
     * as client id, a MAC text and the send time. The host comes from a new SocketObj rather than
     * Tool.host. On exception this method only logs, so the callback is not called at all on
     * failure.
     */
    public void sendWithHeader(final Msgobj msg, final String header, final BytesResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                byte[] bodyBytes;
                byte[] txt;
                PkgHead pkgHead = new PkgHead();
                pkgHead.setMode((byte) 3);
                pkgHead.setClientId(header);
                pkgHead.setMac("00-00-00-00-00-00");
                pkgHead.setInfoType(msg.type);
                String bodyText = msg.content;
                // The send time is the current wall-clock time in milliseconds since the Unix
                // epoch, set once just before connecting.
                long integer = System.currentTimeMillis();
                pkgHead.setTime(integer);
                // socket is declared before the try so the finally block can close it after a
                // failure.
                Socket socket = null;
                try {
                    bodyBytes = bodyText.getBytes("utf-8");
                    // The header length and the written body both come from bodyBytes, so they
                    // always agree.
                    pkgHead.setBodyLength((long) bodyBytes.length);

                    OutputStream os = null;
                    InputStream is = null;
                    // The host is read from a freshly built SocketObj, not from a parameter, so it
                    // is whatever a new SocketObj reports.
                    SocketObj socketObj = new SocketObj();
                    socket = new Socket(socketObj.getHost(), 30003);
                    os = socket.getOutputStream();
                    // toBytes() is called twice here, once for the data and once for its length.
                    // Writing the full array with offset 0 has the same effect as os.write(array).
                    os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);
                    os.write(bodyBytes, 0, bodyBytes.length);

                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                    PkgHead pkgHead1 = new PkgHead();
                    pkgHead1.parse(headBuffer);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Same collection rule as sendMessage: read in 1024-byte chunks until len
                    // reaches getBodyLength(), or until the stream ends.
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        if (len >= (pkgHead1.getBodyLength())) {
                            break;
                        }
                    }
                    txt = bos.toByteArray();
                    final String s1 = new String(txt, "utf-8");
                    if (s1 != null) {
                        // Same delivery rule as sendMessage: null getError() posts the body, "Err"
                        // posts the fixed message, and any other value posts nothing.
                        if (pkgHead1.getError() != null) {
                            if (pkgHead1.getError().equals("Err")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                    }
                                });
                            }
                        }else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(s1);
                                }
                            });
                        }

                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("OA服务器错误！！！");
                            }
                        });
                    }

                    bos.close();
                    os.close();
                    is.close();
                    socket.close();
                }catch (final Exception e){
                    // Unlike sendMessage, the failure path here posts nothing, so a caller waiting
                    // on the callback gets no signal.
                    Log.e("Exception",e.toString());
                } finally {
                    SocketUtil.close(socket);
                }

            }
        };
        EXECUTOR.execute(task);
    }

    /**
     * msg.data is sent as raw bytes with no encoding step, and the reply is handed over as bytes.
     */
    public void sendBinary(final Msgobj12 msg, final BytesResponseCallback callback) {

        // The reply is posted on the main thread through this Handler, just as in the string
        // methods.
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    OutputStream os;
                    InputStream is;
                    PkgHead pkgHead = new PkgHead();
                    pkgHead.setInfoType(msg.type);
                    // The host lookup matches sendMessage, but the port differs, so binary
                    // requests reach a different listener.
                    socket = new Socket(Tool.host("203.0.113.10"), 20003);
                    os = socket.getOutputStream();
                    // msg.data is written as given. If it is null, .length throws a
                    // NullPointerException, which the catch only logs.
                    byte[] bodyBytes = msg.data;
                    pkgHead.setBodyLength((long) bodyBytes.length);
                    os.write(pkgHead.toBytes());
                    os.write(bodyBytes);

                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    // Same fixed 32-byte header read as the other methods, with EOFException if
                    // the stream ends early.
                    new DataInputStream(is).readFully(headBuffer);

                    PkgHead pkgHead1 = new PkgHead();
                    pkgHead1.parse(headBuffer);
                    // Larger 20480-byte chunks mean fewer reads for big replies. The stop rule
                    // against getBodyLength() is unchanged.
                    byte[] bytes = new byte[20480];
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        if (len >= (pkgHead1.getBodyLength())) {
                            break;
                        }
                    }
                    // The raw collected bytes are delivered without any charset decoding.
                    final byte[] txt = bos.toByteArray();
                    if (txt != null) {
                        // Both branches hand over the same bytes, so the reply reaches the
                        // callback whatever getError() returns. "Err" is not looked at here.
                        if (pkgHead1.getError() != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // onSuccess is called with byte[] here and with String in
                                    // other places, so BytesResponseCallback must accept both
                                    // forms.
                                    callback.onSuccess(txt);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(txt);
                                }
                            });
                        }

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("服务器错误！！！");
                            }
                        });
                    }
                    bos.close();
                    os.close();
                    is.close();
                    socket.close();
                } catch (final Exception e) {
                    // The failure path only logs, so the callback is not called when the connect,
                    // write or read fails.
                    Log.e("Exception",e.toString());
                } finally {
                    SocketUtil.close(socket);
                }
            }
        };
        EXECUTOR.execute(task);
    }


    /**
     * Sends req after normalizeUtf8 and delivers the reply body minus its first getHeaderLength()
     * bytes as raw bytes.
     */
    public void fetchData(final String req, final BytesResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    byte[] buffer;
                    // UTF-8 is a charset every Java platform must support, so normalizeUtf8 does
                    // not return null for that reason here. A null req still throws inside it, and
                    // that exception is caught below.
                    String reqs = normalizeUtf8(req);
                    // getBytes() uses the platform default charset. On Android that is UTF-8, so
                    // buffer.length is the UTF-8 byte count that goes into the header.
                    buffer = reqs.getBytes();
                    PkgHead pkgHead = new PkgHead();
                    // fetchData, fetchBytes, fetchLargeBytes and fetchPayload all build the same
                    // outgoing header: InfoType.req, mode 2 and the body length.
                    pkgHead.setInfoType(InfoType.req);
                    pkgHead.setMode((byte) 2);
                    pkgHead.setBodyLength((long) (buffer.length));

                    OutputStream os;
                    InputStream is;
                    // All four fetch methods connect to this same port and differ only in how they
                    // read the reply.
                    socket = new Socket(Tool.host("203.0.113.10"), 30009);
                    os = socket.getOutputStream();
                    os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);
                    os.write(buffer, 0, buffer.length);

                    //读取服务器端响应的数据
                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                    PkgHead pkgHead1 = new PkgHead();
                    pkgHead1.parse(headBuffer);

                    // The first getHeaderLength() bytes after the header are read into their own
                    // array, and only their count is logged. None of them reach the callback.
                    byte[] bytes1 = new byte[firstObjLength(pkgHead1)];//Obj1长度
                    // readFully blocks until every one of those bytes has arrived. When
                    // getHeaderLength() is 0 the array is empty and the call returns at once.
                    new DataInputStream(is).readFully(bytes1);
                    Log.e("bytes1",bytes1.length+"+++++");

                    byte[] bytes = new byte[1024];
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        // The limit is getBodyLength() minus the getHeaderLength() bytes already
                        // taken. With getBodyLength()=5000 and getHeaderLength()=200 the loop stops
                        // once 4800 more bytes are collected.
                        if (len >= (pkgHead1.getBodyLength() - pkgHead1.getHeaderLength())) {
                            break;
                        }
                    }
                    // Only the bytes after the skipped block are collected here, so txt holds the
                    // reply minus its first getHeaderLength() bytes.
                    final byte[] txt = bos.toByteArray();
                    if (txt != null) {
                        // Same delivery rule as sendMessage: null getError() posts txt, "Err"
                        // posts the fixed message, and any other value posts nothing.
                        if (pkgHead1.getError() != null) {
                            if (pkgHead1.getError().equals("Err")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(txt);
                                }
                            });
                        }

                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("OA服务器错误！！！");
                            }
                        });
                    }
                    bos.close();
                    os.close();
                    is.close();
                    socket.close();

                }catch (final Exception e){
                    // Here a failure, including the IOException from firstObjLength, reaches the
                    // callback as a zero-length byte array. That looks the same as an empty reply
                    // body.
                    Log.e("Exception",e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new byte[0]);
                        }
                    });
                } finally {
                    SocketUtil.close(socket);
                }
            }
        };
        EXECUTOR.execute(task);
    }

    /**
     * Like fetchData but keeps the whole reply: nothing is skipped and the loop runs until
     * getBodyLength() bytes are collected.
     */
    public void fetchBytes(final String req, final BytesResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
          @Override
          public void run() {
              Socket socket = null;
              try {
                  byte[] buffer;
                  String reqs = normalizeUtf8(req);
                  buffer = reqs.getBytes();
                  PkgHead pkgHead = new PkgHead();
                  pkgHead.setInfoType(InfoType.req);
                  pkgHead.setMode((byte) 2);
                  pkgHead.setBodyLength((long) (buffer.length));
                  OutputStream os;
                  InputStream is;
                  socket = new Socket(Tool.host("203.0.113.10"), 30009);
                  os = socket.getOutputStream();
                  os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);
                  os.write(buffer, 0, buffer.length);
                  //读取服务器端响应的数据
                  byte[] headBuffer = new byte[32];
                  is = socket.getInputStream();
                  new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                  PkgHead pkgHead1 = new PkgHead();
                  pkgHead1.parse(headBuffer);

                  // Nothing is skipped before this loop, so the limit is the full getBodyLength()
                  // and the header's getHeaderLength() is not used.
                  byte[] bytes = new byte[1024];
                  int len = 0;
                  int readCount = 0;
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  while ((readCount = is.read(bytes)) > 0) {
                      len += readCount;
                      bos.write(bytes, 0, readCount);
                      if (len >= (pkgHead1.getBodyLength())) {
                          break;
                      }
                  }
                  // txt holds the whole reply body as raw bytes.
                  final byte[] txt = bos.toByteArray();
                  if (txt != null) {
                      if (pkgHead1.getError() != null) {
                          if (pkgHead1.getError().equals("Err")) {
                              handler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                  }
                              });
                          }
                      } else {
                          handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  callback.onSuccess(txt);
                              }
                          });
                      }

                  }else {
                      handler.post(new Runnable() {
                          @Override
                          public void run() {
                              callback.onSuccess("OA服务器错误！！！");
                          }
                      });
                  }
                  bos.close();
                  os.close();
                  is.close();
                  socket.close();

              }catch (final Exception e){
                  // Unlike fetchData, the failure path only logs, so the callback is not called on
                  // failure.
                  Log.e("Exception",e.toString());
              } finally {
                  SocketUtil.close(socket);
              }
          }
      };
        EXECUTOR.execute(task);
  }

    /**
     * Reads the reply like fetchData, dropping the first getHeaderLength() bytes and stopping at
     * getBodyLength() minus them, but in 20480-byte chunks. On exception it only logs and does not
     * call the callback.
     */
    public void fetchLargeBytes(final String req, final BytesResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    byte[] buffer;
                    String reqs = normalizeUtf8(req);
                    buffer = reqs.getBytes();
                    PkgHead pkgHead = new PkgHead();
                    pkgHead.setInfoType(InfoType.req);
                    pkgHead.setMode((byte) 2);
                    pkgHead.setBodyLength((long) (buffer.length));

                    OutputStream os;
                    InputStream is;
                    socket = new Socket(Tool.host("203.0.113.10"), 30009);
                    os = socket.getOutputStream();
                    os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);

                    os.write(buffer, 0, buffer.length);

                    //读取服务器端响应的数据
                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                    PkgHead pkgHead1 = new PkgHead();
                    pkgHead1.parse(headBuffer);
                    // firstObjLength checks the size before the array is made. A bad header length
                    // throws here, before any body bytes are read.
                    byte[] bytes2 = new byte[firstObjLength(pkgHead1)];
                    // These bytes are read only to move past them in the stream, and bytes2 is not
                    // used after this.
                    new DataInputStream(is).readFully(bytes2);
                    // Bigger chunks mean fewer read calls for large replies. The stop rule is the
                    // same as in fetchData.
                    byte[] bytes = new byte[20480];
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        // For example, getBodyLength()=50000 and getHeaderLength()=1000 stop the
                        // loop once 49000 bytes are collected, which takes at least three
                        // 20480-byte reads.
                        if (len >= (pkgHead1.getBodyLength() - pkgHead1.getHeaderLength())) {
                            break;
                        }
                    }
                    final byte[] txt = bos.toByteArray();
                    if (txt != null) {
                        if (pkgHead1.getError() != null) {
                            if (pkgHead1.getError().equals("Err")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(txt);
                                }
                            });
                        }

                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("OA服务器错误！！！");
                            }
                        });
                    }
                    os.close();
                    is.close();
                    socket.close();
                }catch (final Exception e){
                    // Failures, including the IOException from firstObjLength, are only logged
                    // here.
                    Log.e("Exception",e.toString());
                } finally {
                    SocketUtil.close(socket);
                }
            }
        };
        EXECUTOR.execute(task);
    }

    /**
     * Behaves like fetchLargeBytes, skipping the getHeaderLength() block and delivering the rest
     * as raw bytes, but reads in 1024-byte chunks. On exception it only logs.
     */
    public void fetchPayload(final String req, final BytesResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    byte[] buffer;
                    String reqs = normalizeUtf8(req);
                    buffer = reqs.getBytes();
                    PkgHead pkgHead = new PkgHead();
                    pkgHead.setInfoType(InfoType.req);
                    pkgHead.setMode((byte) 2);
                    pkgHead.setBodyLength((long) (buffer.length));
                    OutputStream os;
                    InputStream is;
                    socket = new Socket(Tool.host("203.0.113.10"), 30009);
                    os = socket.getOutputStream();
                    os.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);

                    os.write(buffer, 0, buffer.length);

                    //读取服务器端响应的数据
                    byte[] headBuffer = new byte[32];
                    is = socket.getInputStream();
                    new DataInputStream(is).readFully(headBuffer);//socket读取后台Head数据

                    PkgHead pkgHead1 = new PkgHead();
                    pkgHead1.parse(headBuffer);
                    // The size is checked by firstObjLength, which throws IOException into the
                    // catch for a negative size or one larger than getBodyLength().
                    byte[] bytes2 = new byte[firstObjLength(pkgHead1)];
                    // The skipped bytes are read and dropped, so the loop below starts right after
                    // them.
                    new DataInputStream(is).readFully(bytes2);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    int readCount = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((readCount = is.read(bytes)) > 0) {
                        len += readCount;
                        bos.write(bytes, 0, readCount);
                        // With getBodyLength()=3000 and getHeaderLength()=0 nothing is skipped and
                        // the loop stops after 3000 bytes.
                        if (len >= (pkgHead1.getBodyLength() - pkgHead1.getHeaderLength())) {
                            break;
                        }
                    }
                    final byte[] txt = bos.toByteArray();
                    if (txt != null) {
                        if (pkgHead1.getError() != null) {
                            if (pkgHead1.getError().equals("Err")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess("网络或服务不可用，正在紧急处理中…");
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(txt);
                                }
                            });
                        }

                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("OA服务器错误！！！");
                            }
                        });
                    }
                    os.close();
                    is.close();
                    socket.close();
                }catch (final Exception e){
                    // The callback is not called on this path.
                    Log.e("Exception",e.toString());
                } finally {
                    SocketUtil.close(socket);
                }
            }
        };
        EXECUTOR.execute(task);
    }

    /**
     * Checks getHeaderLength() against getBodyLength() before it becomes an array size. It must lie
     * between 0 and getBodyLength() and fit in an int, so getBodyLength()=100 with
     * getHeaderLength()=150 throws. The IOException lands in the task's catch; in fetchLargeBytes
     * and fetchPayload that only logs, so the callback is never called.
     */
    private static int firstObjLength(PkgHead head) throws IOException {
        long total = head.getBodyLength();
        long first = head.getHeaderLength();
        // The third test matters because a Java array size is an int. For example,
        // getBodyLength()=3000000000 with getHeaderLength()=2500000000 passes the first two tests
        // but fails this one, because casting the long to int would give a wrong, negative value.
        if (first < 0 || first > total || first > Integer.MAX_VALUE) {
            throw new IOException("Invalid package header length: " + first);
        }
        // After the checks the value lies between 0 and Integer.MAX_VALUE, so the cast to int
        // keeps it unchanged.
        return (int) first;
    }

    /**
     * Encodes data as UTF-8 and decodes it straight back. For well-formed text the result equals
     * the input. An unpaired surrogate char cannot be encoded, so it comes back as the encoder's
     * replacement. A null data throws NullPointerException, which is not caught here.
     */
    public static String normalizeUtf8(String data) {
        String str = null;
        try {
            //转化格式为UTF-8
            str = data;
            // Both the encode and the decode name UTF-8, so the round trip does not depend on the
            // platform default charset.
            str = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // null is returned only when the named charset is unsupported, and UTF-8 is required
            // on every Java platform.
            str = null;
        }
        return str;

    }
}
