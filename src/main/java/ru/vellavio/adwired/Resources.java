/*
 * Holds the text for link dialogs, the action menu, the callback form and dialog buttons, in
 * Russian or English. getInstance creates one shared object, and its constructor picks the
 * language from the context's locale. Callers read the public fields directly.
 */
package ru.vellavio.adwired;

import android.content.Context;

public class Resources {
	/**
	 * Title and question of the dialog asking whether to open a link in an external browser.
	 */
	public String open_link_title;
	public String open_link_message;
	
	/**
	 * Labels for the action menu and its callback, e-mail, link, phone and map entries, plus the
	 * message shown when no connection is available.
	 */
	public String menu_title;
	public String menu_callback_button;
	public String menu_callback_safe;
	public String menu_callback_notification;
	public String menu_callback_understand;
	public String menu_callback_not_understand;
	public String menu_callback_law;
	public String menu_callback_info_request;
	public String menu_callback_number;
	public String menu_callback_name;
	public String menu_callback_send;
	public String menu_email_button;
	public String menu_email_subject;
	public String menu_email_text;
	public String menu_email_title;
	public String menu_link_button;
	public String menu_tel_button;
	public String menu_gps_button;
	public String menu_internet_needed;
	
	/**
	 * Shared captions for dialog buttons.
	 */
	public String dialog_yes;
	public String dialog_no;
	public String dialog_cancel;
	public String dialog_continue;
	
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static Resources m_This;

	private Resources (Context context) {
		// Only the language code is compared, case-insensitively, so any Russian locale variant
		// gets the Russian strings and every other language gets the English ones.
		if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ru")) {
			open_link_title = "Открыть ссылку";
			open_link_message = "Открыть ссылку во внешнем браузере?";
			
			menu_title = "Выберите действие";
			menu_callback_button = "Запрос звонка";
			menu_callback_safe = "Это безопасно!";
			menu_callback_notification = "Сведения о вашем телефонном номере передаются по защищенному протоколу связи и недоступны третьим лицам. Неприкосновенность вашей личной жизни оберегается нами и нашими клиентами на основании закона \"О персональных данных\""; 
			menu_callback_understand = "Понятно";
			menu_callback_not_understand = "Не понятно";
			menu_callback_law = "Федеральный Закон РФ от 27.07.2006 №152-Ф3 регулирует отношения связанные с обработкой персональных данных, осуществляемой с использованием средств автоматизации. Мы уважаем ваши конституционные права и защищаем из с помощью передовых технологий";
			menu_callback_info_request = "Запрос информации";
			menu_callback_number = "Номер телефона";
			menu_callback_name = "Ваше имя";
			menu_callback_send = "Отправить";
			menu_email_button = "Отправить E-mail";
			// In the Russian branch the e-mail subject, text and title are empty strings, while
			// the English branch fills them in.
			menu_email_subject = "";
			menu_email_text = "";
			menu_email_title = "";
			menu_link_button = "Открыть ссылку";
			menu_tel_button = "Позвонить";
			menu_gps_button = "Показать на карте";
			menu_internet_needed = "Требуется подключение к интернету! Включите связь и попробуйте снова.";
			
			dialog_yes = "Да";
			dialog_no = "Нет";
			dialog_cancel = "Отмена";
			dialog_continue = "Продолжить";
		
		} else {
			open_link_title = "Open link";
			open_link_message = "Open link in external browser?";
			
			menu_title = "Select an action";
			menu_callback_button = "Callback request";
			menu_callback_safe = "It is safe!";
			// This field and menu_callback_law hold the same text in both branches, so only the
			// other fields change with the language.
			menu_callback_notification = "Сведения о вашем телефонном номере передаются по защищенному протоколу связи и недоступны третьим лицам. Неприкосновенность вашей личной жизни оберегается нами и нашими клиентами на основании закона \"О персональных данных\""; 
			menu_callback_understand = "Understand";
			menu_callback_not_understand = "Not understand";
			menu_callback_law = "Федеральный Закон РФ от 27.07.2006 №152-Ф3 регулирует отношения связанные с обработкой персональных данных, осуществляемой с использованием средств автоматизации. Мы уважаем ваши конституционные права и защищаем из с помощью передовых технологий";
			menu_callback_info_request = "Information request";
			menu_callback_number = "Phone number";
			menu_callback_name = "Your name";
			menu_callback_send = "Send";
			menu_email_button = "Send E-mail";
			menu_email_subject = "ADWired Banner";
			menu_email_text = "Email Text";
			menu_email_title = "Title";
			menu_link_button = "Open link";
			menu_tel_button = "Phone call";
			menu_gps_button = "Show on map";
			menu_internet_needed = "Internet needed. Switch on WiFi and try again";
			
			dialog_yes = "Yes";
			dialog_no = "No";
			dialog_cancel = "Cancel";
			dialog_continue = "Continue";
		}
	}
	
	/**
	 * The language is fixed by the context passed on the first call; later calls return the same
	 * object whatever context they pass.
	 */
	static public Resources getInstance(Context context) {
		if (m_This == null) {
			synchronized (Resources.class) {
				m_This = new Resources(context);
			}
		}
		return m_This;
	}
}
