package esign;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility-class to keep a file synchronized in a multiprocess-environment.
 */
public final class SharedFile
{
 private static Logger log = Logger.getLogger( "com.belretra.parkettstudio.SharedFile" );

 /**
  * Object kept in step with the file through the serializer.
  */
 public Object source;
 public SourceSerializer serializer;
 public File file;
 public long lastSyncTime;
 public boolean dirty;
 public Timer syncTimer;
 public FileChannel fileChannel = null;
 public FileLock fileLock = null;
 public Lock lock = new ReentrantLock();

 /**
  * @param pathname Path to the file
  * @param source Object that is read from and written to the file
  * @param sourceSerializer Reads and writes the source
  */
 public SharedFile( final String pathname, final Object source, final SourceSerializer sourceSerializer )
 {
  this.file = (pathname != null) ? new File( pathname ) : null;
  this.source = source;
  this.serializer = sourceSerializer;
 }

 /**
  * Must be called when the <code>SharedFile</code> is no longer used.
  */
 public final void dispose()
 {
  if( syncTimer != null )
  {
   syncTimer.cancel();
  }
 }

 /**
  * Change the file watched and synced to another File.
  * @param file The other file to watch.
  */
 public final void setFile( final File file )
 {
  lock.lock();
  try
  {
   this.file = file;
   // 0 forces the next sync or runLocked to load the new file. File.lastModified also returns 0
   // for a missing file, which then counts as unchanged.
   this.lastSyncTime = 0;
  }
  finally
  {
   lock.unlock();
  }
 }

 /**
  * @param interval Automatically synchronize the file in regular intervals (or -1 to disable).
  */
 public final void startAutoSync( final long interval )
 {
  if( interval == -1 )
  {
   if( syncTimer != null )
   {
    syncTimer.cancel();
    syncTimer = null;
   }
   return;
  }
  if( syncTimer != null )
  {
   return;
  }
  // A daemon thread does not keep the JVM alive. The interval is in seconds. While a timer runs,
  // another call with a different interval has no effect.
  syncTimer = new Timer( true );  //start as daemon
  syncTimer.schedule( new TimerTask()
  {
   @Override
   public void run()
   {
    SharedFile.this.sync();
   }
  }, interval * 1000, interval * 1000 );
 }

 /**
  * Returns true with the process-local lock still held; the caller must then call unlock(). On
  * failure, that lock is already released. With no file, it returns true without a file lock.
  */
 private boolean acquireLock()
 {
  lock.lock();
  if( (fileLock == null) && (file != null) )
  {
   try
   {
    if( fileChannel == null )
    {
     fileChannel = new RandomAccessFile( file, "rw" ).getChannel();
    }
    // Blocks until other processes release the file. File locks are held per JVM, so the
    // ReentrantLock guards the threads of this process.
    fileLock = fileChannel.lock();  //blocks
   }
   catch( IOException e )
   {
    log.log( Level.SEVERE, "", e );
   }
   finally
   {
    if( fileLock == null )
    {
     lock.unlock();
    }
   }
   return fileLock != null;
  }
  return true;
 }

 private void unlock()
 {
  // The channel is closed each time, so the next acquireLock reopens the file.
  if( fileChannel != null )
  {
   if( fileLock != null )
   {
    try
    {
     fileLock.release();
     fileLock = null;
    }
    catch( IOException e )
    {
     log.log( Level.SEVERE, "", e );
    }
   }
   try
   {
    fileChannel.close();
    fileChannel = null;
   }
   catch( IOException e )
   {
    log.log( Level.SEVERE, "", e );
   }
  }
  // Recording the time of our own write keeps the next sync from reloading it.
  if( dirty )
  {
   lastSyncTime = file.lastModified();
   dirty = false;
  }
  lock.unlock();
 }

 /**
  * Performs the given task safely: loads changes, runs the task and writes the file.
  * @param task Task to be run synchronized.
  * @param writeAfterwards If the file can't be locked, the task is run under the process-local lock only.
  */
 public final void runLocked( final Runnable task, final boolean writeAfterwards )
 {
  // Without a file lock, the task runs under the process-local lock only, with no load and no
  // write.
  if( !acquireLock() )
  {
   lock.lock();
   try
   {
    task.run();
   }
   finally
   {
    lock.unlock();
   }
   return;
  }
  try
  {
   loadIfChanged();
   task.run();
   write();
  }
  finally
  {
   unlock();
  }
 }

 /**
  * Loads the file if it has been modified.
  */
 public final void sync()
 {
  // The timestamp is checked before locking, so an unchanged file costs no lock.
  if( file.lastModified() == lastSyncTime )
  {
   return;
  }
  if( !acquireLock() )
  {
   return;
  }
  try
  {
   loadIfChanged();
  }
  finally
  {
   unlock();
  }
 }

 private void loadIfChanged()
 {
  if( (file != null) && (file.lastModified() != lastSyncTime) )
  {
   load();
  }
 }

 private void load()
 {
  // Taken before reading, so a change made during the read is seen at the next check.
  final long modTime = file.lastModified();
  BufferedReader r = new BufferedReader( Channels.newReader( fileChannel, Charset.defaultCharset().name() ) );
  try
  {
   this.serializer.read( r, this.source );
  }
  catch( IOException e )
  {
   log.log( Level.SEVERE, "", e );
  }
  lastSyncTime = modTime;
 }

 private void write()
 {
  if( file == null )
  {
   return;
  }
  PrintStream ps = null;
  try
  {
   // truncate(0) drops stale trailing bytes and also resets the channel position to 0, which the
   // preceding load had advanced.
   fileChannel.truncate( 0 );
   ps = new PrintStream( Channels.newOutputStream( fileChannel ) );
   this.serializer.write( ps, this.source );
   ps.flush();
   // Forced to disk before the lock is released, so other processes read complete contents.
   fileChannel.force( true );
   dirty = true;
  }
  catch( Exception e )
  {
   log.log( Level.SEVERE, "", e );
  }
 }
}
