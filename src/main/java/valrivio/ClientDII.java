/*
 * Calls the remote readLSpercent operation once through a JAX-RPC Call built at run time, and
 * prints the integer it returns. main sets the operation name, one int input parameter, an int
 * return type, RPC style with SOAP encoding and the endpoint address, then invokes with the
 * argument 1. Any error is printed as a stack trace.
 */
package valrivio;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;

/**
 * This example demonstrates a web service client using the
 * JAX-RPC DII API. The parameters and return argument are a simple
 * Java primitive.
 **/

public class ClientDII {
  public static void main (String[] args) {
    try {
      QName serviceName=new QName("http://rcx.example/rcx-ws-rpc/rcx?WSDL","MyRcxService");

      ServiceFactory factory=ServiceFactory.newInstance();
      Service service=factory.createService(serviceName);

      Call call=service.createCall();

      QName operationName=new QName("http://service.example/wsdl","readLSpercent");
      call.setOperationName(operationName);

      call.addParameter("int_1", XMLType.XSD_INT, int.class,
                        ParameterMode.IN);


      call.setReturnType(XMLType.XSD_INT);

      call.setProperty(Call.OPERATION_STYLE_PROPERTY, "rpc");
      call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY,
		   "http://schemas.xmlsoap.org/soap/encoding/");

      call.setTargetEndpointAddress("http://rcx.example/rcx-ws/rcx");

      // The single argument fills the int_1 parameter declared above.
      Object[] myArgs={new Integer(1)};

      Object lsVal = call.invoke(myArgs);

      System.out.println("Light sensor value:  "+lsVal.toString());

    } catch (Throwable th) {
      th.printStackTrace();
    }
  }
}
