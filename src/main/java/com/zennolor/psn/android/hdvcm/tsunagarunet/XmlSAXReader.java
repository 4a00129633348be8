/*
 * A SAX handler that turns an XML document into one new instance of T by calling that class's
 * setters. startDocument creates the instance, startElement and characters collect a leaf
 * element's text, and endElement builds a setter name from the tag path and passes the text to the
 * first declared method whose name matches, ignoring case. The parser must deliver events in that
 * order, and getParsedData is read once parsing has finished.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/* package */ class XmlSAXReader<T> extends DefaultHandler {

    /**
     * Only methods declared on T itself are searched, not inherited ones.
     */
    private Class<T> parsedClass;
    private Method[] classMethods;
    private T parsedData;
    
    // tag stack (peek top tag when tag ends to delimit methods)
    Stack<String> tagStack = new Stack<String>() ;
    
    // content data of the leaf (most child tag)
    StringBuffer leaf = null ;
    
    public XmlSAXReader(Class<T> clazz) {
        super();
        
        if (clazz == null) {
            // A null class is rejected at construction, before any parse starts.
            throw new IllegalStateException();
        }
        
        parsedClass = clazz;
        classMethods = parsedClass.getDeclaredMethods();
    }
    
    public T getParsedData() {
        return parsedData;
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        try {
            // T needs an accessible no-argument constructor; if it lacks one, the failure is
            // rethrown as IllegalArgumentException.
            parsedData = parsedClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Invalid class");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Invalid class");
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        
        // Starting a child element discards any text gathered for its parent, so only innermost
        // elements end up passed to a setter.
        leaf = new StringBuffer();
        tagStack.push(name);
    }
    
    
    @Override
    public void characters(char[] ch, int start, int length) {

        if (null != leaf) {
            leaf.append(new String(ch, start, length)) ;
        }
    }


    @Override
    public void endElement(String uri, String localName, String name) {

        // The name comes from the stack, not from the name argument; the ending element's name is
        // removed before its parent is checked.
        String eleName = tagStack.pop() ;
        
        if (null != leaf) {
            // need to set the data in the method container class
            String containerName = null ;
            // The parent tag is used only below the root level. For <r><a><b>x</b></a></r>, ending
            // b leaves [r, a], so setA_b("x") is tried. For <r><c>y</c></r>, ending c leaves [r],
            // so setc("y") is tried.
            if (tagStack.size() > 1) {
                containerName = tagStack.peek();
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("set");
            
            if (containerName != null) {
                sb.append(containerName);
                sb.append("_");
            }
            sb.append(eleName);
            
            String setMethodName = sb.toString();
            for (Method m : classMethods) {
                if (m.getName().equalsIgnoreCase(setMethodName)) {
                    try {
                        // A setter that fails, or that takes arguments other than one String, is
                        // skipped without notice, and the value is lost.
                        m.invoke(parsedData, leaf.toString());
                    } catch (IllegalArgumentException e) {
                      // ignore.
                    } catch (IllegalAccessException e) {
                      // ignore.
                    } catch (InvocationTargetException e) {
                      // ignore.
                    }
                    break;
                }
            }
            
            // Clearing the buffer makes the enclosing element's end do nothing, and text between a
            // closing tag and the next opening tag is dropped.
            leaf = null;
        }
    }
}
