/*
 * Tracks the MediaPin objects built for clips, so that a clip whose source and layout match an
 * existing pin reuses that pin instead of getting a new one. createPin first asks findPinByParams
 * for a match in filePins. On a hit it rebinds the pin to the clip; on a miss it builds a pin with
 * its own BlendFilter renderer and stores it in both pinVector and filePins. findPinByFrame maps a
 * renderer back to its pin, and getPin and getCount give indexed access to pinVector.
 */
package hl.productor.fxlib;

import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.util.ArrayList;
import java.util.Vector;

public class MediaPinList
{

    /**
     * Every pin passed to addPin, in insertion order; getPin and findPinByFrame read this list.
     */
    Vector<MediaPin> pinVector = new Vector<MediaPin>();
    /**
     * Only pins created by createPin; findPinByParams searches just this list.
     */
    ArrayList<MediaPin> filePins = new ArrayList<MediaPin>();
    public ArrayList<MediaPin> pinsCopy = new ArrayList<MediaPin>();

    /**
     * Returns the new count, which is the added pin's index plus one; for example, the first pin
     * added to an empty list returns 1.
     */
    public int addPin(MediaPin pin)
    {
        pinVector.add(pin);

        return pinVector.size();
    }

    public int getCount()
    {
        return pinVector.size();
    }

    public MediaPin getPin(int index)
    {
        return pinVector.get(index);
    }

    public ArrayList<MediaPin> getFilePins()
    { return filePins; }

    /**
     * Compares renderers by reference and returns the first pin that owns the given BlendFilter,
     * or null if no pin does.
     */
    public MediaPin findPinByFrame(BlendFilter frame)
    {
        MediaPin result = null;
        int count = pinVector.size();
        MediaPin pin;
        for (int i = 0 ; i < count; i++)
        {
            pin = pinVector.get(i);
            if (pin.getRenderer() == frame)
            {
                result = pin;
                break;
            }
        }

        return result;
    }


    /**
     * Linear scan that returns the first file pin matching the clip on source path
     * (case-insensitive), placement, sizes and both rotations, or null. Trim times count only for
     * non-image clips. For example, two video clips of one file trimmed 0–5 and 5–10 get separate
     * pins, while two image clips that differ only in trim share one pin.
     */
    public MediaPin findPinByParams(ClipInfo clip)
    {
        MediaPin result = null;
        MediaPin pin;
        int count = filePins.size();

        for (int i = 0; i < count; i++)
        {

            String path = clip.path;

            pin = filePins.get(i);

            // For an image whose cached copy exists on disk, the cached path is compared, matching
            // the path createPin stores for new image pins.
            if(clip.type == MediaType.Image
                    && clip.cacheImagePath != null
                    && FileUtil.isFileExist(clip.cacheImagePath))
            {
                path = clip.cacheImagePath;
            }

            if ((pin.sourcePath.equalsIgnoreCase(path)) &&
                    (pin.topLeftX == clip.topleftXLoc) &&
                    (pin.topLeftY == clip.topleftYLoc) &&
                    (pin.adjustWidth == clip.adjustWidth) &&
                    (pin.adjustHeight == clip.adjustHeight) &&
                    (pin.picWidth == clip.picWidth) &&
                    (pin.picHeight == clip.picHeight) &&
                    (pin.rotation == clip.rotationNew) &&
                    (pin.rotationOffset == clip.video_rotation) &&
                    (clip.type == MediaType.Image || (pin.clipTrim.trimStartTime == clip.trimStartTime
                            && pin.clipTrim.trimEndTime == clip.trimEndTime))
                    )
            {
                result = pin;
                break;
            }
        }

        return result;
    }


    /**
     * 把新的图片参数写到MediaPin中
     */
    public void applyParams(MediaPin pin,ClipInfo clip)
    {
        pin.topLeftX = clip.topleftXLoc;
        pin.topLeftY = clip.topleftYLoc;
        pin.adjustWidth = clip.adjustWidth;
        pin.adjustHeight = clip.adjustHeight;
        pin.picWidth = clip.picWidth;
        pin.picHeight = clip.picHeight;
        pin.rotation = clip.rotationNew;
        pin.rotationOffset = clip.video_rotation;
    }

    /**
     * Returns a pin for the clip, either reused or new; only the new-pin branch adds to the lists,
     * so calling this repeatedly for equal clips adds one pin in total.
     */
    public MediaPin createPin(ClipInfo clip)
    {
        MediaPin pin = findPinByParams(clip);
        Logger.logInfo("MediaPin", "createFromFile begin!!");

        if (pin!= null)
        {
            // Reused pins are rebound to the latest clip object before their layout fields are
            // rewritten.
            pin.setClip(clip);
            applyParams(pin,clip);
        }
        else
        {
            String path = clip.path;

            MediaType type = clip.type;

            // Same path choice as in findPinByParams, so this pin can be found again by a later
            // call for an equal clip.
            if(type == MediaType.Image
                    && clip.cacheImagePath != null
                    && FileUtil.isFileExist(clip.cacheImagePath))
            {
                path = clip.cacheImagePath;
            }

            boolean userChangeRotation = clip.userChangeRotation;
            int userRotation = clip.userRotation;
            pin = new MediaPin();
            pin.setSourcePath(path);
            pin.setMediaType(type);
            pin.setClip(clip);
            pin.topLeftX = clip.topleftXLoc;
            pin.topLeftY = clip.topleftYLoc;
            pin.adjustWidth = clip.adjustWidth;
            pin.adjustHeight = clip.adjustHeight;
            pin.picWidth = clip.picWidth;
            pin.picHeight = clip.picHeight;
            pin.rotation = clip.rotationNew;
            pin.rotationOffset = clip.video_rotation;

            // Each new pin gets its own BlendFilter, and findPinByFrame later uses that object to
            // locate the pin.
            BlendFilter frame = new BlendFilter();
            pin.setRenderer(frame);

            /**用户指定旋转角度*/
            if(type == MediaType.Image)
            {
                // Only image pins receive the user's rotation choice; video pins keep just
                // rotation and rotationOffset.
                pin.setRotation(userChangeRotation, userRotation);
            }

            // The pin goes into both lists so that it is reachable by index and by parameter
            // search.
            addPin(pin);

            filePins.add(pin);
        }

        return pin;
    }

}
