/*
 * Keeps a settings bean in a UTF-8 ini file by reflection on its public fields. load parses the
 * file into alternating section names and key tables, fills the bean's own fields from the leading
 * unnamed section, then builds one bean per named section and appends it to the Vector field named
 * before the section's first dot. store writes the plain fields, then each Vector element as a
 * numbered section whose class line load needs to create it again.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the settings beans: the public, non-static, non-transient fields of a subclass are kept
 * in an ini file as key=value lines. Each bean of a Vector field is a section [field.n] whose
 * "class" key names the bean's class. A missing file leaves the defaults.
 */
public class IniConfig
{
	public void load(String path)
	{
		// Entries alternate name and table; indexes 0 and 1 hold the keys seen before any header,
		// so section pairs start at index 2.
		Vector sections=new Vector();
		Hashtable values=new Hashtable();
		sections.addElement("");
		sections.addElement(values);
		try
		{
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(path),"UTF-8"));
			String line;
			while ((line=in.readLine())!=null)
			{
				line=line.trim();
				int i=line.indexOf('=');
				// The header test comes before the '=' test, so "[a=b]" is a section; i>0 rejects
				// an empty key, and a repeated key keeps its last value.
				if (line.startsWith("[") && line.endsWith("]"))
				{
					sections.addElement(line.substring(1,line.length()-1));
					sections.addElement(values=new Hashtable());
				}
				else if (i>0 && !line.startsWith("#") && !line.startsWith(";"))
					values.put(line.substring(0,i).trim(),line.substring(i+1).trim());
			}
			in.close();
		}
		catch (Exception e)
		{
			// A missing or unreadable file returns before any field is set, leaving every default.
			return;
		}
		setFields(this,(Hashtable)sections.elementAt(1));
		Hashtable cleared=new Hashtable();
		for (int i=2;i<sections.size();i+=2)
		{
			String name=(String)sections.elementAt(i);
			Hashtable h=(Hashtable)sections.elementAt(i+1);
			try
			{
				String field=name.indexOf('.')>0 ? name.substring(0,name.indexOf('.')) : name;
				Vector v=(Vector)getClass().getField(field).get(this);
				// The first section for a field empties its Vector, so the file's list replaces
				// the defaults, while a field with no section keeps them; beans are appended in
				// file order, not by section number.
				if (cleared.put(field,field)==null)
					v.removeAllElements();
				// A section with no class key, an unknown class or no no-argument constructor
				// throws and is skipped, after its Vector may already have been emptied.
				Object bean=Class.forName((String)h.get("class")).getDeclaredConstructor().newInstance();
				setFields(bean,h);
				v.addElement(bean);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void store(String path)
	{
		try
		{
			PrintWriter out=new PrintWriter(new OutputStreamWriter(new FileOutputStream(path),"UTF-8"));
			Vector lists=new Vector();
			writeFields(this,out,lists);
			for (int i=0;i<lists.size();++i)
			{
				Field f=(Field)lists.elementAt(i);
				Vector v=(Vector)f.get(this);
				for (int j=0;j<v.size();++j)
				{
					out.println();
					// Numbering starts at 1: the second element of a field named services becomes
					// [services.2].
					out.println("["+f.getName()+"."+(j+1)+"]");
					out.println("class="+v.elementAt(j).getClass().getName());
					// Passing null for lists drops Vector fields of the element beans, so lists
					// nest one level only.
					writeFields(v.elementAt(j),out,null);
				}
			}
			out.close();
		}
		catch (Exception e)
		{
			System.err.println("cannot store "+path+": "+e);
		}
	}

	static boolean stored(Field f)
	{
		int m=f.getModifiers();
		// Final fields are left out as well as static and transient ones.
		return !Modifier.isStatic(m) && !Modifier.isTransient(m) && !Modifier.isFinal(m);
	}

	static void writeFields(Object bean,PrintWriter out,Vector lists) throws Exception
	{
		Field[] fields=bean.getClass().getFields();
		for (int i=0;i<fields.length;++i)
		{
			Object v=fields[i].get(bean);
			if (!stored(fields[i]) || v==null)
				continue;
			if (v instanceof Vector)
			{
				if (lists!=null)
					lists.addElement(fields[i]);
			}
			else
				out.println(fields[i].getName()+"="+v);
		}
	}

	static void setFields(Object bean,Hashtable values)
	{
		Field[] fields=bean.getClass().getFields();
		for (int i=0;i<fields.length;++i)
		{
			String v=(String)values.get(fields[i].getName());
			Class t=fields[i].getType();
			if (v==null || !stored(fields[i]))
				continue;
			try
			{
				// Only String, int, long and boolean are set; a value that fails to parse, such as
				// "abc" for an int, leaves the field unchanged, and a boolean is true only for
				// "true" in any case.
				if (t==String.class)
					fields[i].set(bean,v);
				else if (t==int.class)
					fields[i].setInt(bean,Integer.parseInt(v));
				else if (t==long.class)
					fields[i].setLong(bean,Long.parseLong(v));
				else if (t==boolean.class)
					fields[i].setBoolean(bean,Boolean.valueOf(v).booleanValue());
			}
			catch (Exception e)
			{
			}
		}
	}
}
