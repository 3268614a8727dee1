/*
 * Builds the board menu from a resource of text lines. Each line is split at its first '.' and ':'
 * into a name, a difficulty key looked up through Localizer, and an id. rows[i][0] holds the
 * display label and ids holds the matching id at the same index.
 */
package unnamed;

import java.util.Vector;

public final class BoardList
{
	private Vector ids = new Vector();
	private Vector entries = new Vector();
	public String[][] rows;

	public BoardList()
	{
		ResourceLoader rl = new ResourceLoader();

		entries = rl.readLines("/com/example/sudoku/data/boardList.enc");
		ids = new Vector();
		rows = new String[entries.size()][2];

		for(int i = 0; i < entries.size(); i++)
		{
			String boardName = ((String) entries.elementAt(i)).substring(0, ((String) entries.elementAt(i)).indexOf(".") + 1);

			// For an entry "7.2:x7" the label becomes "7." plus a space plus the message for
			// "diff2", and the id is "x7".
			boardName = boardName + " " + Localizer.getMessage("diff" + ((String) entries.elementAt(i)).substring(((String) entries.elementAt(i)).indexOf(".") + 1, ((String) entries.elementAt(i)).indexOf(":")));
			String id = ((String) entries.elementAt(i)).substring(((String) entries.elementAt(i)).indexOf(":") + 1);

			// Completed boards get the elapsed time from the record store named by the id appended
			// to their label.
			if(SavedGame.isComplete(id))
			{
				boardName = boardName + " (" + SavedGame.getElapsedTime(id) + ")";
			}

			rows[i][0] = boardName;
			ids.addElement(id);
		}
	}

	public final String getId(int idx)
	{
		return (String) ids.elementAt(idx);
	}

	public final int getCount()
	{
		return ids.size();
	}
}
