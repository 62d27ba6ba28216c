/*
 * Converts an OperationHistory to and from a DOM document with a fixed layout: a root
 * "OperationHistory" element with a version attribute, a basicData/developer element, and an
 * "operations" element holding one child per operation. Writing walks the history list and checks
 * the runtime type of each operation to build an element with time, file and type-specific
 * attributes or text children. Reading first stores the document's developer name in a static
 * field. It then maps each element's tag name to a parser that rebuilds the operation and passes
 * that stored developer to its constructor. The get* parsers therefore rely on
 * xml2OperationHistory having set that field first.
 */
package galvotec.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import galvotec.base.GeneralData;
import galvotec.base.StringConstants;
import galvotec.operation.CcpType;
import galvotec.operation.CommitOperation;
import galvotec.operation.CompoundOperation;
import galvotec.operation.CopyOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.MenuOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;
import galvotec.util.Msg;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class OperationXmlDataConverter_5_0_2{
  /**
   * Holds the developer read by the most recent xml2OperationHistory call and stays null until one
   * runs; every parser below hands it to the operation it builds.
   */
  private static String developer = null;

  /**
   * Builds an empty document with the default JAXP factory and fills it through generateTree.
   * Returns null, after printing the stack trace, only when no builder can be created.
   */
  public static Document operationHistory2Xml(OperationHistory history){
    try{
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.newDocument();
      generateTree(document, history);
      return document;
    } catch(ParserConfigurationException e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The developer text comes from GeneralData rather than from the history, so the output is
   * labelled with the current developer.
   */
  private static void generateTree(Document doc, OperationHistory history){
    Element root = doc.createElement("OperationHistory");
    root.setAttribute("version", StringConstants.operationHistoryVersion);
    doc.appendChild(root);
    Element basicData;
    root.appendChild(basicData = doc.createElement("basicData"));
    Element operations;
    root.appendChild(operations = doc.createElement("operations"));
    Element developer;
    basicData.appendChild(developer = doc.createElement("developer"));
    developer.appendChild(doc.createTextNode(GeneralData.getDeveloper()));
    createOperationsNode(doc, history.getOperations(), operations);
  }

  /**
   * Each operation becomes one child element of parent. A null entry fails every instanceof test,
   * reaches the null branch and is skipped silently. Any other unlisted type is reported through
   * Msg and left out.
   */
  private static void createOperationsNode(Document doc, List<IOperation> operations, Element parent){
    for(IOperation item : operations){
      if(item instanceof NormalOperation){
        appendNormalOperationNode(doc, parent, (NormalOperation)item);
      } else if(item instanceof CompoundOperation){
        CompoundOperation o = (CompoundOperation)item;
        // Only the leaves are written, as normalOperation children, so the compound keeps just its
        // name, hash, time and this list.
        List<NormalOperation> children = o.getLeaves();
        Element compoundOperation;
        parent.appendChild(compoundOperation = doc.createElement("compoundOperation"));
        compoundOperation.setAttribute("name", o.getLabel());
        compoundOperation.setAttribute("hash", o.getHash()+"");
        compoundOperation.setAttribute("time", o.getTime()+"");
        for(NormalOperation item2 : children){
          appendNormalOperationNode(doc, compoundOperation, item2);
        }
      } else if(item instanceof FileOperation){
        FileOperation o = (FileOperation)item;
        // NEW file events are not written at all, so they do not survive a round trip.
        if(o.getActionType()==FileOperation.Type.NEW){
          continue;
        }
        Element fileOperation;
        parent.appendChild(fileOperation = doc.createElement("fileOperation"));
        fileOperation.setAttribute("time", o.getTime()+"");
        // String concatenation turns a null file into the text "null". appendNormalOperationNode
        // passes the file unchanged instead.
        fileOperation.setAttribute("file", o.getFile()+"");
        fileOperation.setAttribute("type", o.getActionType().toString());
        // The code element is written only when code exists, and the reader leaves code null when
        // the element is absent, so null round-trips.
        if(o.getCode()!=null){
          Element code;
          fileOperation.appendChild(code = doc.createElement("code"));
          code.appendChild(doc.createTextNode(o.getCode()));
        }
      } else if(item instanceof CopyOperation){
        CopyOperation o = (CopyOperation)item;
        Element copyingOperation;
        parent.appendChild(copyingOperation = doc.createElement("copyOperation"));
        copyingOperation.setAttribute("time", o.getTime()+"");
        copyingOperation.setAttribute("file", o.getFile()+"");
        copyingOperation.setAttribute("offset", o.getStart()+"");
        Element copied;
        copyingOperation.appendChild(copied = doc.createElement("copied"));
        copied.appendChild(doc.createTextNode(o.getCopiedText()));
      } else if(item instanceof MenuOperation){
        MenuOperation o = (MenuOperation)item;
        Element menuOperation;
        parent.appendChild(menuOperation = doc.createElement("menuOperation"));
        menuOperation.setAttribute("time", o.getTime()+"");
        menuOperation.setAttribute("file", o.getFile()+"");
        menuOperation.setAttribute("label", o.getLabel()+"");
      } else if(item instanceof CommitOperation){
        CommitOperation o = (CommitOperation)item;
        Element commitOperation;
        parent.appendChild(commitOperation = doc.createElement("commitOperation"));
        commitOperation.setAttribute("time", o.getTime()+"");
        commitOperation.setAttribute("file", o.getFile()+"");
        commitOperation.setAttribute("comment", o.getComment()+"");
      } else if(item==null){
        continue;
      } else{
        Msg.print(OperationXmlDataConverter_5_0_2.class.getName()+": unknown operation type");
      }
    }
  }

  /**
   * Writes one text edit. The inserted and deleted elements are always present. A negative hash is
   * left out, and the reader maps a missing hash to -1, so -1 round-trips as absence.
   */
  private static void appendNormalOperationNode(Document doc, Element parent, NormalOperation o){
    Element normalOperation;
    parent.appendChild(normalOperation = doc.createElement("normalOperation"));
    normalOperation.setAttribute("time", o.getTime()+"");
    normalOperation.setAttribute("offset", o.getStart()+"");
    normalOperation.setAttribute("file", o.getFile());
    normalOperation.setAttribute("ccp", o.getCcpType().toString());
    if(o.getHash()>=0){
      normalOperation.setAttribute("hash", o.getHash()+"");
    }
    Element inserted;
    normalOperation.appendChild(inserted = doc.createElement("inserted"));
    Element deleted;
    normalOperation.appendChild(deleted = doc.createElement("deleted"));
    inserted.appendChild(doc.createTextNode(o.getInsertedText()));
    deleted.appendChild(doc.createTextNode(o.getDeletedText()));
  }
  
  /**
   * Reads the developer text through the shared helper without touching the static developer
   * field.
   */
  public static String getDeveloperFromXmlDoc(Document document){
    Assert.isNotNull(document);
    NodeList developerNode = document.getElementsByTagName("developer");
    return OperationXmlDataConverter.getChildText(developerNode);
  }

  /**
   * Only the first "operations" element is read; the method returns null when there is none.
   */
  public static OperationHistory xml2OperationHistory(Document document){
    Assert.isNotNull(document);
    NodeList developers = document.getElementsByTagName("developer");
    developer = OperationXmlDataConverter.getChildText(developers);
    // A document without a developer element still loads, with its operations attributed to
    // "unknown user".
    if(developer==null){
      developer = "unknown user";
    }
    List<IOperation> history = new ArrayList<IOperation>();
    NodeList operationsList = document.getElementsByTagName("operations");
    if(operationsList==null){
      return null;
    }
    Node operations = operationsList.item(0);
    if(operations==null){
      return null;
    }
    NodeList childOperations = operations.getChildNodes();
    // i counts every DOM child, including whitespace text nodes, so the index in the log message
    // is a child position, not an operation count.
    for(int i = 0; i<childOperations.getLength(); i++){
      Node n = childOperations.item(i);
      if(n instanceof Element){
        try{
          IOperation o = getOperation(n);
          if(o!=null){
            history.add(o);
          }
        } catch(Exception e){
          Msg.print("Exception during reading history ---) operation's index:"+i);
          e.printStackTrace();
        }
      }
    }
    return new OperationHistory(history);
  }

  /**
   * Matches exact tag names; an unknown tag gives null, which the caller drops without logging.
   */
  private static IOperation getOperation(Node node){
    Assert.isNotNull(node);
    Assert.isTrue(node instanceof Element);
    Element n = (Element)node;
    if(StringComparer.isSame(n.getNodeName(), "normalOperation")){
      return getNormalOperation(n);
    } else if(StringComparer.isSame(n.getNodeName(), "compoundOperation")){
      return getCompoundOperation(n);
    } else if(StringComparer.isSame(n.getNodeName(), "fileOperation")){
      return getFileOperations(n);
    } else if(StringComparer.isSame(n.getNodeName(), "menuOperation")){
      return getMenuOperations(n);
    } else if(StringComparer.isSame(n.getNodeName(), "copyOperation")){
      return getCopyOperation(n);
    } else if(StringComparer.isSame(n.getNodeName(), "commitOperation")){
      return getCommitOperation(n);
    }
    return null;
  }

  /**
   * getAttribute returns "" for a missing attribute. A missing hash and a non-numeric one both
   * become -1; for example hash="abc" gives -1. A missing offset or time makes the parse inside
   * the try throw, and the whole operation is dropped as null.
   */
  private static NormalOperation getNormalOperation(Element n){
    Assert.isTrue(StringComparer.isSame(n.getNodeName(), "normalOperation"));
    String time = n.getAttribute("time");
    String offset = n.getAttribute("offset");
    String ccp = n.getAttribute("ccp");
    String hashString = n.getAttribute("hash");
    String file = n.getAttribute("file");
    int hash;
    if(hashString.length()<=0){
      hash = -1;
    } else{
      try{
        hash = Integer.parseInt(hashString);
      } catch(NumberFormatException e){
        hash = -1;
      }
    }
    // getElementsByTagName searches all descendants, not just direct children.
    String inserted = OperationXmlDataConverter.getChildText(n.getElementsByTagName("inserted"));
    String deleted = OperationXmlDataConverter.getChildText(n.getElementsByTagName("deleted"));
    NormalOperation ret;
    try{
      ret = new NormalOperation(Integer.parseInt(offset), inserted, deleted, hash, file, Long.parseLong(time), CcpType.parseType(ccp), developer);
    } catch(Exception e){
      return null;
    }
    return ret;
  }

  /**
   * The assertion also accepts tags containing "triggered", but the dispatcher only sends
   * "compoundOperation" here. Every element child goes to getNormalOperation. Its assertion throws
   * on any other tag, and the exception reaches xml2OperationHistory's catch, dropping the whole
   * compound.
   */
  private static IOperation getCompoundOperation(Element n){
    String nodeName = n.getNodeName();
    Assert.isTrue(nodeName.indexOf("compound")>=0||nodeName.indexOf("triggered")>=0);
    Assert.isTrue(nodeName.indexOf("Operation")>=0);
    List<ITextOperation> children = new ArrayList<ITextOperation>();
    String name = n.getAttribute("name");
    String hashString = n.getAttribute("hash");
    String timeString = n.getAttribute("time");
    int hash;
    if(hashString.length()<=0){
      hash = -1;
    } else{
      try{
        hash = Integer.parseInt(hashString);
      } catch(NumberFormatException e){
        hash = -1;
      }
    }
    NodeList childList = n.getChildNodes();
    for(int i = 0; i<childList.getLength(); i++){
      if(childList.item(i) instanceof Element){
        NormalOperation child = getNormalOperation((Element)childList.item(i));
        if(child!=null){
          children.add(child);
        }
      }
    }
    // When the time attribute is missing or not a number, the first child's time is used. For
    // example, time="" with children at 1200 and 1500 gives 1200. With no children it stays -1.
    long time = -1;
    if(timeString.length()<=0){
      if(children.size()>0){
        time = children.get(0).getTime();
      }
    } else{
      try{
        time = Long.parseLong(timeString);
      } catch(NumberFormatException e){
        if(children.size()>0){
          time = children.get(0).getTime();
        }
      }
    }
    // A constructor failure, for example one that rejects an empty child list, yields null instead
    // of an exception.
    try{
      return new CompoundOperation(children, hash, name, time, developer);
    } catch(Exception e){
      return null;
    }
  }

  private static IOperation getFileOperations(Element n){
    Assert.isTrue(StringComparer.isSame(n.getNodeName(), "fileOperation"));
    String time = n.getAttribute("time");
    String type = n.getAttribute("type");
    String file = n.getAttribute("file");
    String code = null;
    // Leaving code null when the element is absent mirrors the writer, which omits the element for
    // null code.
    NodeList list = n.getElementsByTagName("code");
    if(list.getLength()>0){
      code = OperationXmlDataConverter.getChildText(list);
    }
    FileOperation.Type operationType = FileOperation.Type.parseType(type);
    FileOperation ret;
    try{
      // Only time is parsed here, so a bad time value alone is enough to discard a file operation.
      ret = new FileOperation(operationType, Long.parseLong(time), file, code, developer);
    } catch(Exception e){
      return null;
    }
    return ret;
  }

  private static IOperation getMenuOperations(Element n){
    Assert.isTrue(StringComparer.isSame(n.getNodeName(), "menuOperation"));
    String time = n.getAttribute("time");
    String label = n.getAttribute("label");
    String file = n.getAttribute("file");
    MenuOperation ret;
    try{
      // Missing label or file attributes arrive as "". Only an unparsable time causes the menu
      // operation to be discarded.
      ret = new MenuOperation(Long.parseLong(time), file, label, developer);
    } catch(Exception e){
      return null;
    }
    return ret;
  }

  private static IOperation getCopyOperation(Element n){
    Assert.isTrue(StringComparer.isSame(n.getNodeName(), "copyOperation"));
    String time = n.getAttribute("time");
    String offset = n.getAttribute("offset");
    String file = n.getAttribute("file");
    String copied = OperationXmlDataConverter.getChildText(n.getElementsByTagName("copied"));
    // A missing copied element still yields an operation with empty copied text instead of passing
    // null on.
    if(copied==null){
      copied = "";
    }
    CopyOperation ret;
    try{
      ret = new CopyOperation(Integer.parseInt(offset), copied, Long.parseLong(time), file, developer);
    } catch(Exception e){
      return null;
    }
    return ret;
  }

  private static IOperation getCommitOperation(Element n){
    Assert.isTrue(StringComparer.isSame(n.getNodeName(), "commitOperation"));
    String time = n.getAttribute("time");
    String file = n.getAttribute("file");
    // The writer stores a null comment as the text "null", so such a comment reads back as that
    // four-letter string.
    String comment = n.getAttribute("comment");
    CommitOperation ret;
    try{
      ret = new CommitOperation(comment, Long.parseLong(time), file, developer);
    } catch(Exception e){
      return null;
    }
    return ret;
  }

}
