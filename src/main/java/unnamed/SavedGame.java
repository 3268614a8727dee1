/*
 * Holds one Sudoku board and persists its progress. The constructor reads the starting grid and
 * the solution from a bundled properties resource and takes the record store name from its boardno
 * entry. load then overlays the saved grid, time and status from that store, and save writes them
 * back as records 1, 2 and 3. The static helpers read the same records by store name without
 * building a board, and return false or an empty string when the store is missing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SavedGame
{
    /**
     * All three grids are indexed [x][y], column first.
     */
    public int[][] cells = new int[9][9];
    public int[][] solution = new int[9][9];
	public int[][] puzzle = new int[9][9];
	public String elapsedMillis = "0";
	private String storeName = "";
	public String status = "incomplete";

    public SavedGame(String boardFileName)
    {
    	ResourceLoader rl = new ResourceLoader();
    	String fileName = boardFileName;

    	if(!fileName.endsWith(".enc"))
    	{
    		fileName = fileName + ".enc";
    	}

    	Hashtable records = rl.loadProperties("/com/example/sudoku/data/" + fileName);

		for(int y = 0; y < 9; y++)
		{
			String unf = (String) records.get("unf");
			String ans = (String) records.get("ans");

			for(int x = 0; x < 9; x++)
			{
				// unf and ans are row-major digit strings, so the cell at x=2, y=1 comes from
				// character 11.
				cells[x][y] = Integer.parseInt(unf.substring(y * 9 + x, y * 9 + x + 1));
				puzzle[x][y] = Integer.parseInt(unf.substring(y * 9 + x, y * 9 + x + 1));
				solution[x][y] = Integer.parseInt(ans.substring(y * 9 + x, y * 9 + x + 1));
			}
		}

		storeName = (String) records.get("boardno");
	}


	public static final boolean storeExists(String storeName)
	{
		RecordStore rs = null;

		try
		{
			if((storeName == null) || (storeName.equals("")))
			{
				return false;
			}

			rs = RecordStore.openRecordStore(storeName, false);
			return true;
		} catch (RecordStoreNotFoundException rsnf)
		{
		} catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		} finally
		{
			try
			{
				rs.closeRecordStore();
			} catch(Exception ex)
			{
			}
		}

		return false;
	}

	public static final boolean isComplete(String storeName)
	{
		RecordStore rs = null;

		try
		{
			if(storeName == null)
			{
				return false;
			}

			rs = RecordStore.openRecordStore(storeName, false);
			// Record 3 holds the status text written by save; any value other than "complete"
			// counts as not complete.
			String status = new String(rs.getRecord(3));

			if(status.equals("complete"))
			{
				return true;
			}
		} catch (RecordStoreNotFoundException rsnf)
		{
		} catch(Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				rs.closeRecordStore();
			} catch(Exception ex)
			{
			}
		}

		return false;
	}

	public static final String getElapsedTime(String storeName)
	{
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(storeName, false);
			String millis = new String(rs.getRecord(2));

			if(millis.length() > 0)
			{
				return formatTime(Long.parseLong(millis));
			}
		} catch (RecordStoreNotFoundException rsnf)
		{
		} catch(Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				rs.closeRecordStore();
			} catch(Exception ex)
			{
			}
		}

		return "";
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds: 3725000 gives 3725 s, then 62 min 5 s,
	 * then 1 h 2 min, which formats as 01:02:05.
	 */
	private static String formatTime(long time)
	{
		long hours = 0;
		long mins = 0;
		long secs = time / 1000;

		if(secs >= 60)
		{
			mins = secs / 60;
			secs = secs % 60;

			if(mins >= 60)
			{
				hours = mins / 60;
				mins = mins % 60;
			}
		}

		return twoDigits(hours) + ":" + twoDigits(mins) + ":" + twoDigits(secs);
	}

	/**
	 * Pads single digits with a leading zero; values of 10 and over, such as 123 hours, print
	 * unchanged.
	 */
	public static final String twoDigits(long val)
	{
		if(val < 10)
		{
		    return "0" + String.valueOf(val);
		}

		return String.valueOf(val);
	}

    public final void load()
    {
		RecordStore rs = null;

        try
        {
        	// Because create is true, a board with no saved data gets an empty store, and the grid
        	// from the constructor is kept.
        	rs = RecordStore.openRecordStore(storeName, true);

        	if(rs.getNumRecords() > 0)
        	{
				String gridString = new String(rs.getRecord(1));
				elapsedMillis = new String(rs.getRecord(2));

				int counter = 0;

				for(int y = 0; y < 9; y++)
				{
					for(int x = 0; x < 9; x++)
					{
						// Reads one character per cell in the same row-major order that save
						// writes, so every cell value must be a single digit.
						cells[x][y] = Integer.parseInt(gridString.substring(counter, counter + 1));
						counter = counter + 1;
					}
				}

				status = new String(rs.getRecord(3));
			}

        	rs.closeRecordStore();

        } catch(Exception ex)
        {
        	ex.printStackTrace();
		} finally
		{
			try
			{
				rs.closeRecordStore();
			} catch(Exception ex)
			{
			}
		}
	}

	public final void save()
	{
		RecordStore rs = null;

		try
		{
        	rs = RecordStore.openRecordStore(storeName, true);

        	// A new store first gets three empty records so that setRecord can target ids 1, 2 and
        	// 3.
        	if(rs.getNumRecords() == 0)
        	{
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
			}

			String gridString = "";

			for(int y = 0; y < 9; y++)
				{
					for(int x = 0; x < 9; x++)
					{
						gridString = gridString + String.valueOf(cells[x][y]);
					}
				}

			rs.setRecord(1, gridString.getBytes(), 0, gridString.getBytes().length);
			rs.setRecord(2, elapsedMillis.getBytes(), 0, elapsedMillis.getBytes().length);
			rs.setRecord(3, status.getBytes(), 0, status.getBytes().length);

        	rs.closeRecordStore();

			// After a save, cells and solution are null, so this object must not be loaded, saved
			// again or read for those grids.
			cells = null;
			solution = null;

		} catch(Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				rs.closeRecordStore();
			} catch(Exception ex)
			{
			}
		}
	}
}
