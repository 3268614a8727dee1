package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Prize-draw entry form. send() posts the entry to the edition's posturl in a thread of its own
 * and reports back through sudoku.sendCompleted(); on success helpText holds the server's reply.
 */
public final class PrizeSendScreen
{
	public Form form;
	public String helpText = "";
	private Sudoku sudoku;
	private TextField nameField;
	private TextField phoneField;
	private HttpConnection connection;

	public PrizeSendScreen(Sudoku sudoku)
	{
		this.sudoku = sudoku;
		form = new Form(Localizer.getMessage("Prize_Draw"));
		nameField = new TextField(Localizer.getMessage("Name"), "", 40, TextField.ANY);
		phoneField = new TextField(Localizer.getMessage("Phone_Number"), "", 20, TextField.PHONENUMBER);
		form.append(nameField);
		form.append(phoneField);
		form.addCommand(Sudoku.sendCommand);
		form.addCommand(Sudoku.cancelCommand);
		form.setCommandListener(sudoku);
	}

	/**
	 * board is the board's id and time the elapsed milliseconds. The entry is sent as form
	 * fields; any failure, an error reply included, reports false.
	 */
	public final void send(String board, String time, Display display) throws UnsupportedEncodingException
	{
		final String entry = "board=" + encode(board) + "&time=" + encode(time)
				+ "&name=" + encode(nameField.getString())
				+ "&phone=" + encode(phoneField.getString())
				+ "&edition=" + encode(sudoku.getEdition())
				+ "&origno=" + encode(sudoku.origNo);
		display.setCurrent(new Form(Localizer.getMessage("Sending...")));

		new Thread() {
			public void run()
			{
				boolean success = false;
				try
				{
					connection = (HttpConnection) Connector.open(sudoku.getPostURL());
					connection.setRequestMethod(HttpConnection.POST);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					byte[] body = entry.getBytes();
					OutputStream os = connection.openOutputStream();
					os.write(body);
					os.close();

					if(connection.getResponseCode() == HttpConnection.HTTP_OK)
					{
						InputStream is = connection.openInputStream();
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						int b;
						while((b = is.read()) != -1)
						{
							reply.write(b);
						}
						is.close();
						helpText = new String(reply.toByteArray(), "UTF-8");
						success = true;
					}
				} catch(Exception ex)
				{
					ex.printStackTrace();
				}
				sudoku.sendCompleted(success);
			}
		}.start();
	}

	public final void close()
	{
		form = null;
		try
		{
			if(connection != null)
			{
				connection.close();
			}
		} catch(Exception ex)
		{
		}
		connection = null;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of every character but letters and digits, as a form post
	 * needs.
	 */
	private static String encode(String text) throws UnsupportedEncodingException
	{
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; i++)
		{
			char c = (char) (bytes[i] & 0xFF);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				sb.append(c);
			} else
			{
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(c >> 4));
				sb.append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}
}
