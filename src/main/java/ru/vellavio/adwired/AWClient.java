/*
 * Downloads a banner description (banner.xml) for a banner id and turns it into an AWBanner.
 * loadBannerStructure first wires Android SAX element listeners onto a RootElement tree, then
 * opens the URL and runs Xml.parse, so all filling happens inside callbacks as tags close.
 * Listeners write into the new banner and into instance fields (m_Orientation and the
 * m_ImageBlock* group) that carry state from an element's start callback to its children and its
 * end callback. Because that state lives on the instance, two concurrent loads on one client would
 * share it. After parsing, a few rules override the offline flag; any failure returns null.
 */
package ru.vellavio.adwired;

import android.content.Context;
import android.graphics.Point;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import ru.vellavio.adwired.menu.BaseMenuElement;
import ru.vellavio.adwired.menu.CallBackMenuElement;
import ru.vellavio.adwired.menu.OpenLinkMenuElement;
import ru.vellavio.adwired.menu.PhoneCallMenuElement;
import ru.vellavio.adwired.menu.SendEmailMenuElement;
import ru.vellavio.adwired.menu.ShowOnMapMenuElement;

/**
 * This class makes requests to wired server and get banner's parameters.
 *
 */
public final class AWClient implements IAWBannerStructureFiller {

	/**
	 * Used for the display size lookup, for every menu element built from interactive tags, and
	 * for FileCacher.
	 */
	private Context	m_Context = null;
	
	
	/**
	 * Public constructor.
	 * @param context - context in which banner will be shown
	 */
	public AWClient( Context context ) {
		// Only stores the context; no network or parsing happens until loadBannerStructure is
		// called.
		m_Context = context;
	}
	
	
	
	/**
	 * Returns a filled banner, or null if the URL can't be built or if opening, reading or parsing
	 * the XML throws, including when a required Type or Content tag is missing. The result depends
	 * on the order of tags in the XML, because several listeners read fields that earlier tags
	 * set.
	 */
	@Override
	public AWBanner loadBannerStructure( String id ) {
		
		Point displSize = Utilites.getDisplaySize( m_Context );
		// Aspect ratio as height over width, e.g. 480x800 gives 1.667; only the fullscreen image
		// choice uses it.
		float displAR = (float)displSize.y / displSize.x;

		// Kept so the Callback start listener can hand the banner id to CallBackMenuElement.
		m_Id = id;
		
		final AWBanner result;
		
		try {
			// The path from Utilites for this id is used as a base, with "banner.xml" appended
			// directly.
			m_Url = new URL( Utilites.compileAddContentPath( id, false ) + "banner.xml" );
		} catch( MalformedURLException e ) {
			return null;
		}
	
		// The banner is created before the listeners are wired so that every callback writes into
		// this same object.
		result = new AWBanner( id );
			
		/*
		 * Формирование парсера 
		 */
		
		final RootElement rootElement = new RootElement( "root" );
		
		//финальные переменные - для передачи в анонимные классы
		
		final AWBanner banner = result;
		final int displWidth_final = displSize.x;
		final int displHeight_final = displSize.y;
		// displWidth_final and displHeight_final feed the portrait and landscape image choice, and
		// displAR_final feeds the fullscreen choice.
		final float displAR_final = displAR;
		
		//разбираем теги <Type> и <AdvancedBanner>
		
		rootElement.requireChild( "Type" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// The type parsed here later picks the image selection rule and decides whether
				// the viewport meta tag is added, so Type must come before Content in the XML.
				banner.m_Type = AWBannerType.parseString( body );
			}
		} );
		rootElement.getChild( "OffLine" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// Only the exact text "1" after trimming gives true; "true", "yes" or "2" all give
				// false. The same rule holds for Advanced, DirectInteraction, IsCloseable and
				// ClearHtml.
				banner.m_OffLineFlag = body.trim().equals( "1" ) ? true: false;
			}
		} );
		rootElement.getChild( "ConnectionType" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// The body is trimmed and prefixed, so a body of "3G" is looked up as
				// "CONNECTION_3G", the name the post-parse check compares against.
				banner.m_ConnectionType = CONNECTION_TYPE.parseString( "CONNECTION_" + body.trim() );
			}
		} );
		rootElement.getChild( "Advanced" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_AdvancedFlag = body.trim().equals( "1" ) ? true: false;
			}
		} );
		rootElement.getChild( "DirectInteraction" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_DirectInteraction = body.trim().equals( "1" ) ? true: false;
			}
		} );

		//<IsCloseable>
		
		rootElement.getChild("IsCloseable").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_ClosableFlag = body.trim().equals( "1" ) ? true: false;
			}
		} );
		
		//<StopTime>
		
		rootElement.getChild("StopTime").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_StopTime = Utilites.StringToInt( body );
			}
		} );
		
		//<ViewsMax>
		
		rootElement.getChild("ViewsMax").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_MaxViews = Utilites.StringToInt( body );
			}
		} );
		
		//<PageFrequency>
		
		rootElement.getChild("PageFrequency").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_PageFrequency = Utilites.StringToInt( body );
			}
		} );
		
		rootElement.getChild("CloseDelay").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// Read as a float, unlike the integer StopTime, ViewsMax and PageFrequency values.
				banner.m_CloseButtonDelay = Utilites.StringToFloat( body );
			}
		} );
		
		//<AutocloseTime>
		
		rootElement.getChild("AutocloseTime").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_AutocloseTime = Utilites.StringToFloat( body );
			}
		} );
		
		//<AfterCloseType> и его параметры: <OffAfterClose> и <OffForSecond>
		
		rootElement.getChild("AfterCloseType").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// This tag must precede OffAfterClose and OffForSecond, because their listeners
				// test the type already stored here.
				banner.m_AfterCloseType = AFTER_CLOSE_REJECTOR_TYPE.parseString( body );
			}
		} );
		
		rootElement.getChild("OffAfterClose").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// The value is kept only when it matches the chosen type. If AfterCloseType is
				// OFF_FOR_SECOND, an OffAfterClose tag is ignored, and a parameter tag placed
				// before AfterCloseType is dropped as well.
				if( banner.m_AfterCloseType == AFTER_CLOSE_REJECTOR_TYPE.OFF_AFTER_CLOSE )
					banner.m_AfterCloseParameter = Utilites.StringToInt( body );
			}
		} );
		
		rootElement.getChild("OffForSecond").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				if( banner.m_AfterCloseType == AFTER_CLOSE_REJECTOR_TYPE.OFF_FOR_SECOND )
					banner.m_AfterCloseParameter = Utilites.StringToInt( body );
			}
		} );
		
		rootElement.getChild("ClearHtml").setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_ClearHtml = body.trim().equals("1") ? true: false;
			}
		} );
		
		//<Keywords>
		
		rootElement.getChild( "Keywords" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				banner.m_keyWords = body.trim();
			}
		} );
		
		//разбираем интерактивные элементы
		//начиная с тега <Interactive>
		
		Element interactive = rootElement.getChild( "Interactive" );
		
		//для всех интерактивных тегов общее правило: после парсинга нужно выполнить фильтрацию списка
		//интерактивных компонентов, удалив в нем последний элемент, не имеющий содержимого
		//так как интерактивные теги имеют единый корневой тег, при возвращении в обработчике end()
		//его можно использовать однотипно
		
		final EndElementListener emptyInteractiveTagFilter = new EndElementListener() {
			// Runs when any interactive tag closes. That tag's start listener appended a new
			// element, so the last list entry is the one just parsed. For example, a Phone tag
			// with a Button but no Number ends with blank content and is removed.
			public void end() {
				ArrayList<BaseMenuElement> menu = banner.m_alInteractive;
				if( menu.size() > 0 ) {
					if( menu.get( menu.size() - 1).getContent().trim().equals("") )
						menu.remove( menu.size() - 1 );
				}
			}
		};
		
		// Writes the tag's text (link, number, address or coordinates) into the element most
		// recently appended by an interactive start listener; the size check guards against an
		// empty list.
		final EndTextElementListener contentListener = new EndTextElementListener() {
			public void end( String body ) {
				ArrayList<BaseMenuElement> menu = banner.m_alInteractive;
				if( menu.size() > 0 )
					menu.get( menu.size() - 1).setContent( body );
			}
		};
		
		// An empty or blank Button body is skipped, so it leaves whatever name the element already
		// had.
		final EndTextElementListener buttonNameListener = new EndTextElementListener() {
			public void end( String body ) {
                ArrayList<BaseMenuElement> menu = banner.m_alInteractive;
                if( menu.size() > 0 && !Utilites.isEmptyString( body ) )
                    menu.get( menu.size() - 1).setButtonName( body );
            }
		};
		

		
		//<Url>

		Element urlElement = interactive.getChild( "Url" );
		
		urlElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
					// The menu keeps the order in which interactive tags appear in the XML, since
					// each start appends to the end.
					banner.m_alInteractive.add( new OpenLinkMenuElement( m_Context ) );
			}
		});

		urlElement.setEndElementListener( emptyInteractiveTagFilter );
		urlElement.getChild( "Link" ).setEndTextElementListener( contentListener );
		urlElement.getChild( "Button" ).setEndTextElementListener( buttonNameListener );
		urlElement.getChild( "Type" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
                ArrayList<BaseMenuElement> menu = banner.m_alInteractive;
                // The cast holds because the last entry was added by the Url start listener that
                // encloses this Type child.
                if( menu.size() > 0 && !Utilites.isEmptyString( body ) )
                    ((OpenLinkMenuElement)menu.get( menu.size() - 1)).setType( body );
			}
		});
		
		
		//<Phone>
		
		Element phoneElement = interactive.getChild( "Phone" );
		
		phoneElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				banner.m_alInteractive.add( new PhoneCallMenuElement( m_Context ) );
			}
		});
		
		phoneElement.setEndElementListener( emptyInteractiveTagFilter );
		phoneElement.getChild( "Number" ).setEndTextElementListener( contentListener );
		phoneElement.getChild( "Button" ).setEndTextElementListener( buttonNameListener );
		
		
		//<Email>
		
		Element emailElement = interactive.getChild( "Email" );
		
		emailElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				banner.m_alInteractive.add( new SendEmailMenuElement( m_Context ) );
			}
		});
		
		emailElement.setEndElementListener( emptyInteractiveTagFilter );
		emailElement.getChild( "Address" ).setEndTextElementListener( contentListener );
		emailElement.getChild( "Button" ).setEndTextElementListener( buttonNameListener );
		
		
		//<Callback>
		
		Element callbackElement = interactive.getChild( "Callback" );
		
		callbackElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				// Unlike the other menu elements, the callback element also receives the banner id
				// stored in m_Id.
				banner.m_alInteractive.add( new CallBackMenuElement( m_Context, m_Id ) );
			}
		});
		
		callbackElement.setEndElementListener( emptyInteractiveTagFilter );
		callbackElement.getChild( "Address" ).setEndTextElementListener( contentListener );
		callbackElement.getChild( "Button" ).setEndTextElementListener( buttonNameListener );
		
		
		//<Gps>
		
		Element gpsElement = interactive.getChild( "Gps" );
		
		gpsElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				banner.m_alInteractive.add( new ShowOnMapMenuElement( m_Context ) );
			}
		});
		
		gpsElement.setEndElementListener( emptyInteractiveTagFilter );
		gpsElement.getChild( "Coordinates" ).setEndTextElementListener( contentListener );
		gpsElement.getChild( "Button" ).setEndTextElementListener( buttonNameListener );
		
		
		//==========начинается <Content>
		Element content = rootElement.requireChild( "Content" );
		
		//сохраняем код хтмл-страницы из тега <HTML>
		
		content.getChild( "HTML" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// The raw HTML is stored as is; the ImageLists end listener later rewrites it, so
				// HTML must precede ImageLists inside Content.
				banner.m_ContentHTML = body;
			}
		});
		
		//<ImageLists> ... </ImageLists>
		
		Element imageList = content.getChild( "ImageLists" );
		
		imageList.setEndElementListener( new EndElementListener() {
			public void end() {
				// Runs once after all Images blocks have substituted their sources. The caching
				// result replaces the HTML, and only then is the meta tag prepended. ClearHtml and
				// Type must already be parsed here, or their default values decide.
				banner.m_ContentHTML = FileCacher.getInstance(m_Context).cacheHtmlFile( banner.m_ContentHTML );
				
				//для не "чистого" хтмл стандартного или полноэкранного баннера к коду добавляется тег,
				//который обеспечивает правильное отображение в плане плотности точек на дюйм
				
				if(!banner.m_ClearHtml  && (banner.m_Type == AWBannerType.STANDART || banner.m_Type == AWBannerType.FULLSCREEN))
					banner.m_ContentHTML = 
						"<meta name=viewport content=" + "target-densitydpi=device-dpi/>" + 
						banner.m_ContentHTML ;
								
			}
		});
		
		//===================начинаются теги Images

		Element imagesElement = imageList.getChild( "Images" );

		imagesElement.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				// Starts a new image group; the name is matched against src values in the HTML
				// once the group ends.
				m_ImageBlockName = attributes.getValue( "name" );
			}
		} );
		
		//для каждого тега <Images> в html ищутся все теги <img>, у которых src совпадает
		//с именем группы, и src заменяется на URL картинки, выбранной в этой группе
		
		imagesElement.setEndElementListener( new EndElementListener() {
			public void end() {
				String html = banner.m_ContentHTML;
				
				// When no image was chosen for the group, or it has no name, the HTML is left
				// untouched.
				if( m_ImageBlockName != null && m_ImageBlockSrc != null ) {						
								
					// The groups are: 1 the text up to and including src's opening quote, 2 the
					// group name with optional spaces, 3 the closing quote, and 4 the rest of the
					// tag. With name logo and chosen a.png, <img class="x" src=" logo "> becomes
					// <img class="x" src="a.png" width="100%" > when ClearHtml is off.
					String pattern = "(<\\s*img.*?src\\s*=\\s*\")(\\s*" + m_ImageBlockName +
						"\\s*)(\")(.*?>)";
					
					if (banner.m_ClearHtml)
						html = html.replaceAll( pattern, "$1" + m_ImageBlockSrc + "$3 $4" );
					else
						html = html.replaceAll( pattern, "$1" + m_ImageBlockSrc + "$3 width=\"100%\" $4" );
					
				}
				
				banner.m_ContentHTML = html;
				
				//очистка переменных для следующей итерации
				m_ImageBlockWidth = 0;
				m_ImageBlockAR = 0;
				m_ImageBlockSrc = null;
				m_ImageBlockName = null;
			}
		} );
		
		//=======<ImageLists.Images.Image>
		
		imagesElement.getChild( "Image" ).setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				
				//для полноэкранного баннера выбирается картинка с соотношением сторон, ближайшим к экрану,
				//для остальных - по ширине относительно ширины экрана
				
				int width = Utilites.StringToInt( attributes.getValue( "width" ) );
				int height = Utilites.StringToInt( attributes.getValue( "height" ) );
				String src = attributes.getValue( "src" );
				
				// Non-fullscreen banners choose by width against the screen; fullscreen banners
				// choose by the aspect ratio closest to the screen's.
				if( banner.m_Type != AWBannerType.FULLSCREEN ) {
				
					if( m_ImageBlockName != null && src != null && width > 0 ) {
					
						//ориентацию определяем по эвристике, основанной на использовании
						//слов portrait и landscape в названии группы картинок
						
						int displWidth = 0;
						
						// Names are matched in lower case; a name containing both words is treated
						// as portrait, since that test comes first.
						String lcBlockName = m_ImageBlockName.toLowerCase();
						
						// Portrait groups compare against display x and landscape groups against
						// display y. A group whose name holds neither word keeps displWidth at 0,
						// so none of its images are ever chosen.
						if( lcBlockName.contains( AWClient.PORTRAIT_IMG ) )
							displWidth = displWidth_final;
						else if( lcBlockName.contains( AWClient.LANDSCAPE_IMG ) )
							displWidth = displHeight_final;
						
						//не все теги содержат информацию об ориентации
						if( displWidth != 0 &&
								(m_ImageBlockWidth < displWidth && m_ImageBlockWidth < width ||
								displWidth < width && width < m_ImageBlockWidth ) ) {
							
							// The first candidate always wins (0 is below any positive width).
							// After that the choice grows toward the screen width while it is
							// narrower, and shrinks toward it while it is wider. Screen 480 with
							// widths 320, 640, 500 selects 320, then 640, then 500. A width
							// exactly equal to the screen is never replaced.
							m_ImageBlockWidth = width;
							m_ImageBlockSrc = src;
						}
					}
					
				} else {
					if( m_ImageBlockName != null && 
							src != null && width > 0 && height > 0 ) {
						
						// For example, an 800-high, 480-wide image gives 1.667.
						float ar = (float)height / width;
						
						// The stored ratio starts at 0, so a candidate is taken only if its ratio
						// is below twice the screen's. With a screen at 1.667, an image at 4.0 is
						// off by 2.33, more than the 1.667 distance from 0, so it is rejected.
						if( Math.abs( ar - displAR_final ) < Math.abs( m_ImageBlockAR - displAR_final ) ) {
							m_ImageBlockAR = ar;
							m_ImageBlockSrc = src;
						}
					}					
				}
				
			}
		} );
			
		//сохраняем код ContentAdvanced, пропустив его через кэш файлов

		rootElement.getChild( "ContentAdvanced" ).setEndTextElementListener( new EndTextElementListener() {
			public void end( String body ) {
				// Unlike the Content HTML, this block gets no image substitution or meta tag, only
				// the file cache pass.
				banner.m_ContentAdvanced = FileCacher.getInstance(m_Context).cacheHtmlFile( body );
			}
		});
		
		//=======Orientations
		
		Element orientations = rootElement.getChild( "Orientations" );
		
		//=======<OrientationNormal>
		
		final Element orientationPortrait = orientations.getChild( "OrientationNormal" );
		// Tag names map as Left to LANDSCAPE, Right to REVERSE_LANDSCAPE and Reverse to
		// REVERSE_PORTRAIT; Normal maps to PORTRAIT.
		final Element orientationLandscape = orientations.getChild( "OrientationLeft" );
		final Element orientationReverseLandscape = orientations.getChild( "OrientationRight" );
		final Element orientationReversePortrait = orientations.getChild( "OrientationReverse" );

		//создаем соответствующие ориентации для данного тега
		
		orientationPortrait.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				// Each orientation tag's start replaces the shared m_Orientation, so the child
				// listeners below write into the object for the tag currently open.
				m_Orientation = new AWOrientation( ORIENTATION_TYPE.PORTRAIT );
			}
		});
		
		orientationLandscape.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				m_Orientation = new AWOrientation( ORIENTATION_TYPE.LANDSCAPE );
			}
		});
		
		orientationReverseLandscape.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				m_Orientation = new AWOrientation( ORIENTATION_TYPE.REVERSE_LANDSCAPE );
			}
		});
		
		orientationReversePortrait.setStartElementListener( new StartElementListener() {
			public void start( Attributes attributes ) {
				m_Orientation = new AWOrientation( ORIENTATION_TYPE.REVERSE_PORTRAIT );
			}
		});
		
		
		//для каждого такого тега сохраняем ссылку в список ориентаций баннера
		
		final EndElementListener orientationComplete = new EndElementListener() {
			public void end() {
				// The object is added only when the tag closes, so the list keeps the XML order of
				// orientation tags.
				if( m_Orientation != null && banner.m_alOrientations != null )
					banner.m_alOrientations.add( m_Orientation );
			}
		};
		
		orientationPortrait.setEndElementListener( orientationComplete );
		orientationLandscape.setEndElementListener( orientationComplete );
		orientationReverseLandscape.setEndElementListener( orientationComplete );
		orientationReversePortrait.setEndElementListener( orientationComplete );
	
		//а для каждого тега все его параметры сохраняем в уже созданном текущем объекте ориентации
		//для этого будем присваивать им свои обработчики по имени параметра
		
		//общие для всех типов
		
		final  EndTextElementListener originListener = new EndTextElementListener() {
			public void end( String body ) {
				// This test does not trim, unlike the root flags: a body of " 1" yields false
				// here.
				if( m_Orientation != null )
					m_Orientation.isOrigin = body.equals( "1" ) ? true : false;
			}
		};
		
		final EndTextElementListener leftListener = new EndTextElementListener() {
			public void end( String body ) {
				// The four geometry listeners store raw floats from Utilites.StringToFloat; no
				// conversion to screen units is done here.
				if( m_Orientation != null )
					m_Orientation.left = Utilites.StringToFloat( body );
			}
		};
		
		final EndTextElementListener topListener = new EndTextElementListener() {
			public void end( String body ) {
				if( m_Orientation != null )
					m_Orientation.top = Utilites.StringToFloat( body );
			}
		};
		
		final EndTextElementListener widthListener = new EndTextElementListener() {
			public void end( String body ) {
				if( m_Orientation != null )
					m_Orientation.width = Utilites.StringToFloat( body );
			}
		};
		
		final EndTextElementListener heightListener = new EndTextElementListener() {
			public void end( String body ) {
				if( m_Orientation != null )
					m_Orientation.height = Utilites.StringToFloat( body );
			}
		};
		
		
		
			
		// The same five listener objects serve all four orientation tags, which works because each
		// writes through m_Orientation rather than through a captured object.
		orientationPortrait.getChild( "IsOrigin" ).setEndTextElementListener( originListener );
		orientationPortrait.getChild( "Left" ).setEndTextElementListener( leftListener );
		orientationPortrait.getChild( "Top" ).setEndTextElementListener( topListener );
		orientationPortrait.getChild( "Width" ).setEndTextElementListener( widthListener );
		orientationPortrait.getChild( "Height" ).setEndTextElementListener( heightListener );
		
		
		orientationLandscape.getChild( "IsOrigin" ).setEndTextElementListener( originListener );
		orientationLandscape.getChild( "Left" ).setEndTextElementListener( leftListener );
		orientationLandscape.getChild( "Top" ).setEndTextElementListener( topListener );
		orientationLandscape.getChild( "Width" ).setEndTextElementListener( widthListener );
		orientationLandscape.getChild( "Height" ).setEndTextElementListener( heightListener );
		
		
		orientationReverseLandscape.getChild( "IsOrigin" ).setEndTextElementListener( originListener );
		orientationReverseLandscape.getChild( "Left" ).setEndTextElementListener( leftListener );
		orientationReverseLandscape.getChild( "Top" ).setEndTextElementListener( topListener );
		orientationReverseLandscape.getChild( "Width" ).setEndTextElementListener( widthListener );
		orientationReverseLandscape.getChild( "Height" ).setEndTextElementListener( heightListener );
		
	
		orientationReversePortrait.getChild( "IsOrigin" ).setEndTextElementListener( originListener );
		orientationReversePortrait.getChild( "Left" ).setEndTextElementListener( leftListener );
		orientationReversePortrait.getChild( "Top" ).setEndTextElementListener( topListener );
		orientationReversePortrait.getChild( "Width" ).setEndTextElementListener( widthListener );
		orientationReversePortrait.getChild( "Height" ).setEndTextElementListener( heightListener );
		
				
		InputStream is = null;
		try {		
			is = m_Url.openConnection().getInputStream();
			// Xml.parse drives every listener wired above, synchronously and in document order,
			// all on this thread.
			Xml.parse( is, Xml.Encoding.UTF_8, 
				rootElement.getContentHandler() );
		} catch( Exception e ) {
			// A partly filled banner is discarded; callers only ever see a complete parse or null.
			return null;
		} finally {
			// The stream is closed on both the success and failure paths, and an error while
			// closing is swallowed so that it can't replace the result.
			try { if( is != null ) is.close(); } catch( Exception e ) {}
		}
		
		
		//окончательная логическая обработка распарсенных настроек:
		//	I) При параметре DirectInteraction = 1: OffLine = 0
		//	II) обязательное нахождение в режиме Online при доступности WiFi
		//	III) обязательное нахождение в режиме Online при доступности 3G
		
		if( result.m_DirectInteraction ) {
			// These rules run after parsing, so they override OffLine no matter where it appeared
			// in the XML.
			result.m_OffLineFlag = false;
		}	
		
		if( result.m_ConnectionType == CONNECTION_TYPE.CONNECTION_3G ||
				result.m_ConnectionType == CONNECTION_TYPE.CONNECTION_WIFI ) {
			result.m_OffLineFlag = false;
		}
			
		return result;
	}
	
	
	/**
	 * Both markers are lower case because they are compared against the lowercased group name.
	 */
	private static final String LANDSCAPE_IMG = "landscape";
    private static final String PORTRAIT_IMG = "portrait";
    
    /**
     * Rebuilt on every load call from the requested id.
     */
    private URL m_Url;
    private String m_Id;
    /**
     * Orientation currently being filled; it is not cleared after a tag ends, and the next
     * orientation start replaces it.
     */
    private AWOrientation m_Orientation;
    
    private String m_ImageBlockSrc = null;		//URL выбранной картинки
    private String m_ImageBlockName;			//имя текущей группы картинок из тега <Images>
    private int m_ImageBlockWidth = 0;			//ширина выбранной для нефулскринного баннера картинки
    private float m_ImageBlockAR = 0;			//соотношение сторон выбранной для полноэкранного баннера картинки
	
}
