package com.ixberel.wps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Serves files under the "web" directory. A few client downloads are built on first request and
 * reused afterwards.
 */
public class DownloadClientFiles extends HttpServlet {
    /**
     * The copy is written under a ".part" name and renamed to its target when complete, so a
     * failed or unfinished copy is never served or reused as the target.
     */
    synchronized void copy(File in, File out) {
      File part = new File(out.getPath() + ".part");
      try {
         // Open the source file and create the target file.
         

         InputStream inputStream = new FileInputStream(in);
         
         OutputStream outputStream = new FileOutputStream(part);

         // Copy the source file to the target file in 1K blocks.
         int len;
         byte[] buffer = new byte[1024];
         try {
         // Stops at end of stream; with a 1024-byte buffer a read here does not return 0.
         while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len); 
         }
         } finally {
         // Close the files to release the resources.
         inputStream.close();
         outputStream.close();
         }
         Files.move(part.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);

      } catch (Throwable t) {
         part.delete();
         throw sneakyThrow(t);
      }
   }
    /**
     * Each name is read from folderPath and stored in the zip under that bare name. Like copy, the
     * zip is built under a ".part" name and renamed when complete; a failure is thrown.
     */
    synchronized void zipfile(String folderPath, String[] files,String toPath){
        //parameter:      
        //String folderPath:  location of folder   "C:\\tmp"
        //String[] files: file names  {"a.jpg","b.pdf"}
        //String toPath:   location of the zip file  "C:\\tmp\\4.zip"
        
        byte[] buffer = new byte[1024];
        File part = new File(toPath + ".part");
        try
        {
                        ZipOutputStream out = new ZipOutputStream(
                                                                                                        new FileOutputStream(part));
                        try {
                        for(int i=0;i<files.length;i++)
                        {
                                File f = new File(folderPath,files[i]);
                                FileInputStream in = new FileInputStream(f);
                                out.putNextEntry(new ZipEntry(files[i]));
                                int len;
                                while ((len = in.read(buffer)) > 0)
                                {
                                        out.write(buffer, 0, len);
                                }
                                out.closeEntry();
                                in.close();  
                        }
                        } finally {
                        out.close();
                        }
                        Files.move(part.toPath(), new File(toPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }catch(IOException e)
        {
                        part.delete();
                        throw sneakyThrow(e);
        }
   }
  
   protected void processRequest(HttpServletRequest request, HttpServletResponse response)   {
      try {
        
         URL url = new URL(HttpUtils.getRequestURL(request).toString());
         String urlStr=url.getPath();
         String file = "web"+  urlStr;
         File webRoot = new File("web").getCanonicalFile();
         // Canonical paths resolve ".." and links, so "/../x" lands outside webRoot and gets a
         // 404.
         File requested = new File(file).getCanonicalFile();
         if(!requested.toPath().startsWith(webRoot.toPath())){
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
         }
      
         // The exe is copied from engine4.sti only when missing. Later edits to the source are not
         // picked up while the copy exists.
         if(urlStr.equals("/wp/files/msjavx86.exe")){
            response.setContentType("application/octet-stream");
            File exeFile=new File(file);
            if(!exeFile.exists())
               copy(new File("web/wp/files/engine4.sti"),exeFile);
            file = "web/wp/files/msjavx86.exe";
         }else if(urlStr.equals("/wp/files/msjavx86.zip")){
            response.setContentType("application/octet-stream");
            // The zip is built from the exe, so the exe is generated first.
            File exeFile=new File("web/wp/files/msjavx86.exe");
            if(!exeFile.exists())
               copy(new File("web/wp/files/engine4.sti"),exeFile);
            File zipFile=new File(file);
            if(!zipFile.exists()){
               zipfile("web/wp/files/", new String[]{"msjavx86.exe"}, file);
            }
         }else if(urlStr.equals("/wp/files/mcpclient.zip")){
            response.setContentType("application/octet-stream");
            File zipFile=new File(file);
            if(!zipFile.exists()){
               zipfile("web/wp/files/", new String[]{"mcpclient.exe"}, file);
            }
      }
         // Paths other than the three special ones are streamed with no content type set.
         OutputStream outStream = response.getOutputStream();
        
         FileInputStream in = new FileInputStream(file);
         byte[] bb = new byte[8092];
         int len = 0;
         try {
         // Copies until -1; a zero-length read writes nothing.
         while ((len=in.read(bb)) != -1) {
             if(len>0)
               outStream.write(bb,0,len);
         }
         } finally {
         in.close();
         }
         outStream.close();
      } catch (Throwable t) {
         // Rethrows unchanged, so checked exceptions escape doGet and doPost without a throws
         // clause.
         throw sneakyThrow(t);
      }
   }
    
 //<editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code."> 

    /** Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doGet(HttpServletRequest request, HttpServletResponse response)  {
      processRequest(request, response);
   } 

   /** Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doPost(HttpServletRequest request, HttpServletResponse response) {
      processRequest(request, response);
   }

   /** Returns a short description of the servlet.
    */
   public String getServletInfo(){
      return "Short description";
   }
//</editor-fold>

   // rethrows any throwable, checked or not, without wrapping it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased at runtime. This method never returns; the throw at call
      // sites only satisfies definite-return checks.
      throw (T) thrown;
   }
}
