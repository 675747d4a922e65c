/*
 * Estimates how many CPU cores the device has. It starts from the runtime's processor count, and
 * on releases before Jelly Bean MR1 it takes the larger of that count and the number of cpuN
 * entries listed in the sysfs CPU directory.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class CpuCounter {

  public static int getCoreCount() {

    int coreCount = Runtime.getRuntime().availableProcessors();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // On older releases pick the larger of the reported count and the cpuN devices found.
      coreCount = Math.max(countCpuDevices(), coreCount);
    }
    return coreCount;
  }

  public static int countCpuDevices() {
    // Listing the directory is disk I/O, so the thread policy is relaxed for it and restored in
    // finally whether or not the listing throws.
    StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
    File[] fileArray;
    try {
      File cpu = new File("/sys/devices/system/cpu/");
      // matches() needs the whole name, so "cpu0" and "cpu12" count but "cpufreq" and "cpuidle" do
      // not.
      final Pattern cpuNamePattern = Pattern.compile("cpu[0-9]+");
      fileArray = cpu.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File file, String s) {
          return cpuNamePattern.matcher(s).matches();
        }
      });
    } catch (Throwable e) {
      Log.isLoggable("GlideRuntimeCompat", Log.ERROR);
      fileArray = null;
    } finally {
      StrictMode.setThreadPolicy(originalPolicy);
    }
    int count = fileArray != null ? fileArray.length : 0;
    // A failed or null listing counts as zero and the result is floored at 1, so no matching
    // entries yields 1.
    return Math.max(1, count);
  }
}
