/*
 * Samples Linux /proc CPU counters and turns the difference between successive samples into usage
 * figures, keeping each previous sample in fields. getProcessCpuUsage(int) first refreshes the
 * system-wide delta and then the process delta. It stores the process tick delta in
 * added_process_cpu, which getThreadCpuUsage uses as its divisor, so thread figures depend on a
 * prior process sample. The first call of each kind only records a baseline.
 */
package com.tencent.mtt.video.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.HashMap;

public class CpuUsageCalculator
{
    //数据分析
    private boolean		initCpu	= true;
    /**
     * Previous samples and the latest deltas, all in clock ticks as read from /proc.
     */
    private double		last_process_cpu	= 0;
    private double		last_total_cpu		= 0;
    private double		last_total_idle		= 0;
    private double		mTotalCupUsage;
    private double 		mProcessCpuUsage;
    private double 		added_total_cpu	    = 0;
    private double 		added_process_cpu	= 0;
    private HashMap<String, Double> last_thread_cpu ;

    public double getTotalCupUsage()
    {
        return mTotalCupUsage;
    }

    public double getProcessCpuUsage()
    {
        return mProcessCpuUsage;
    }

    private double getTotalCpuUsage()
    {
        mTotalCupUsage = 0;
        double c_idle = 0;
        double c_cpu = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // The first line reads "cpu" followed by two spaces, so the split yields an empty
            // token at index 1; indexes 2-4 and 6-8 are summed as busy time and index 5 is idle
            // time.
            String[] toks = reader.readLine().split(" ");
            c_idle = Double.parseDouble(toks[5]);
            c_cpu = Double.parseDouble(toks[2]) + Double.parseDouble(toks[3]) + Double.parseDouble(toks[4]) + Double.parseDouble(toks[6])
                    + Double.parseDouble(toks[8]) + Double.parseDouble(toks[7]);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first sample has nothing to compare against, so usage stays 0.
        if (this.initCpu) {
            this.initCpu = false;
            this.last_total_idle = c_idle;
            this.last_total_cpu = c_cpu;

        } else {
            if (0 != (c_cpu + c_idle - (this.last_total_cpu + this.last_total_idle))) {
                // Busy delta over total delta, as a percentage: busy 30 of 120 ticks gives 25.0.
                mTotalCupUsage = div(100 * (c_cpu - this.last_total_cpu) , (c_cpu + c_idle - (this.last_total_cpu + this.last_total_idle)), 2);
                if (mTotalCupUsage < 0)
                    mTotalCupUsage = 0;
            }
            // Recorded even when zero; getProcessCpuUsage divides by it, and div then yields 0.
            this.added_total_cpu = c_cpu + c_idle
                    - (this.last_total_cpu + this.last_total_idle);
            this.last_total_cpu = c_cpu;
            this.last_total_idle = c_idle;
        }
        return mTotalCupUsage;
    }

    public double getThreadCpuUsage( int pid, int tid, String[] tname)
    {
    	// -1 signals a non-positive id or an unreadable stat file.
    	double usage = -1;
    	if (pid > 0 && tid > 0)
    	{
    		String file = "/proc/"+ pid + "/task/" + tid;
    		usage = getThreadCpuUsage(file, tname);
    	}
    	return usage;
    }

    public double getThreadCpuUsage( String file, String[] tname)
    {
    	double usage = -1;
    	if (file != null)
    	{
    		if (! file.endsWith("/stat"))
    		{
    			file += "/stat";
    		}
    		File statFile = new File(file);
    		if (statFile.exists())
    		{
    			String[] result1 = parseCPUStat(file);
    			if (result1 != null)
    			{
    				if (tname != null)
    				{
        				tname[0] = result1[0];
    				}
    				// Sums utime, stime, cutime and cstime from the thread's stat line.
    				double curCpuTime = Double.parseDouble(result1[1]) + Double.parseDouble(result1[2]) + Double.parseDouble(result1[3]) + Double.parseDouble(result1[4]);
    				double lastThreadCpu = 0;
    				if (last_thread_cpu != null
    						&& last_thread_cpu.containsKey(file))
    				{
						lastThreadCpu = last_thread_cpu.get(file);
    				}
    				// A path seen for the first time has no stored sample, so it returns -1 and
    				// only records a baseline. The result is a fraction of the process delta, not
    				// multiplied by 100.
    				if (curCpuTime > 0 
    						&& lastThreadCpu > 0)
    				{
        				usage = div(( curCpuTime - lastThreadCpu), added_process_cpu, 2);
    				}
    				if (last_thread_cpu == null)
    				{
    					last_thread_cpu = new HashMap<String, Double>();
    				}
    				// Samples are keyed by the full stat path, so the same tid under different
    				// pids stays separate.
    				last_thread_cpu.put(file, curCpuTime);
    			}
    		}
    	}
    	return usage;
    }

    private String[] parseCPUStat(String cpufile)
    {
        String[] result = null;
        if (cpufile != null) {
            RandomAccessFile fr = null;
            try {
                fr = new RandomAccessFile(cpufile, "r");
                String cpu = fr.readLine();
                if (cpu != null) {
                    result = new String[5];
                    // Index 1 is the command name and indexes 13-16 are the four CPU time fields
                    // of the stat line.
                    result[0] = cpu.split(" ")[1];
                    result[1] = cpu.split(" ")[13];
                    result[2] = cpu.split(" ")[14];
                    result[3] = cpu.split(" ")[15];
                    result[4] = cpu.split(" ")[16];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fr != null)  {
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return  result;
    }

    public double getProcessCpuUsage(int pid)
    {
        // Remains -1 when the stat file cannot be parsed; pid 0 is allowed through.
        mProcessCpuUsage = -1;
        if (pid < 0) return mProcessCpuUsage;
        getTotalCpuUsage();
        String cpuPath = "/proc/" + pid + "/stat";
        String[] result1 = parseCPUStat(cpuPath);

        if (result1 != null) {
            double curCpuTime = Double.parseDouble(result1[1]) + Double.parseDouble(result1[2]) + Double.parseDouble(result1[3]) + Double.parseDouble(result1[4]);
            added_process_cpu = (curCpuTime - last_process_cpu);

            // When the process delta exceeds the system delta, the system delta is subtracted: 150
            // against 100 becomes 50.
            if (added_process_cpu > added_total_cpu)
                added_process_cpu -= added_total_cpu;
            if (added_process_cpu < 0)
                added_process_cpu = 0;
            mProcessCpuUsage = div(100 * added_process_cpu , added_total_cpu, 2);
            last_process_cpu = curCpuTime;
        }
        return mProcessCpuUsage;
    }

    private double div(double dividend,double divisor,int scale)
    {
        double d = 0;
        // Any non-positive operand gives 0, which also guards against division by zero.
        if (dividend <= 0 || divisor <= 0) return d;
        BigDecimal bd1 = BigDecimal.valueOf(dividend);
        BigDecimal bd2 = BigDecimal.valueOf(divisor);
        // Truncates toward zero at the given scale, so 1/3 at scale 2 gives 0.33.
        BigDecimal bd3 = bd1.divide(bd2, scale, BigDecimal.ROUND_DOWN);
        return bd3.doubleValue();
    }
}
